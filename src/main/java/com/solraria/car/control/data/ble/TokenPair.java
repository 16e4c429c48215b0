/*
 * Holds the two 19-byte frames from one token row: part 1 goes to TOKEN_1 at once, and part 2 is
 * queued for TOKEN_2.
 */
package com.solraria.car.control.data.ble;

final class TokenPair {
    final BluetoothComHelper helper;
    public byte[] tokenPart1;
    public byte[] tokenPart2;

    public TokenPair(BluetoothComHelper bluetoothComHelper, byte[] firstPart, byte[] secondPart) {
        helper = bluetoothComHelper;
        tokenPart1 = firstPart;
        tokenPart2 = secondPart;
    }
}
