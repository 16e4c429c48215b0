/*
 * Property list for SYNTHESIS_1 with READ only, so it is never picked for notification
 * registration.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class SynthesisOneProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    SynthesisOneProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.READ);
    }
}
