/*
 * Property list for TOKEN_1 with WRITE only, so findNextCharacteristicToRegister never returns it.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class TokenOneProperties extends ArrayList<CharacteristicProperty> {
    final CharacteristicTable table;

    TokenOneProperties(final CharacteristicTable characteristicTable) {
        super();
        table = characteristicTable;
        add(CharacteristicProperty.WRITE);
    }
}
