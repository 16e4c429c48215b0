/*
 * Property list for TOKEN_2 with WRITE only, so findNextCharacteristicToRegister never returns it.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class TokenTwoProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    TokenTwoProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.WRITE);
    }
}
