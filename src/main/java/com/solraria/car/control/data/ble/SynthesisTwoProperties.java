/*
 * Property list for SYNTHESIS_2 with READ only, so it is never picked for notification
 * registration.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class SynthesisTwoProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    SynthesisTwoProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.READ);
    }
}
