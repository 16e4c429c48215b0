/*
 * Property list for KEY: WRITE plus NOTIFY, and the NOTIFY entry makes KEY the second definition
 * picked for registration.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class KeyProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    KeyProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.WRITE);
        add(CharacteristicProperty.NOTIFY);
    }
}
