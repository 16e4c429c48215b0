/*
 * Names of the vehicle characteristics; CharacteristicTable binds seven of them to UUIDs.
 */
package com.solraria.car.control.data.ble;

/**
 * Names of Sekor's characteristics.
 */

public enum CharacteristicKey {
    REFLASH_RX,
    REFLASH_TX,
    REFLASH_FLAG,
    REFLASH_VERSION,
    EVENT_BYTE,
    KEY,
    GPS,
    SYNTHESIS_1,
    SYNTHESIS_2,
    TOKEN_1,
    TOKEN_2
}
