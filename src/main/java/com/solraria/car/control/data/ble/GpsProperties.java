/*
 * Property list for GPS with READ only, so findNextCharacteristicToRegister never picks it for
 * registration.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class GpsProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    GpsProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.READ);
    }
}
