/*
 * Pairs a BleCommand with the bytes that go with it; both are set once in the constructor and only
 * read afterwards.
 */
package com.solraria.car.control.data.ble;

final class SecurityRequest {
    private BleCommand command;
    private byte[] payload;

    public SecurityRequest(BleCommand command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    public final BleCommand getCommand() {
        return this.command;
    }

    public final byte[] getPayload() {
        return this.payload;
    }
}
