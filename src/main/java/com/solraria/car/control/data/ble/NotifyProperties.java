/*
 * Holds only NOTIFY and is used for EVENT_BYTE, the first definition
 * findNextCharacteristicToRegister returns.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class NotifyProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    NotifyProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.NOTIFY);
    }
}
