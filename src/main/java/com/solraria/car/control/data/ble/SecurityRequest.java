package com.solraria.car.control.data.ble;

/**
 * Pairs a command with the payload bytes it sends; both are kept as given.
 */
final class SecurityRequest {
    private BleCommand callback;
    private byte[] payload;

    public SecurityRequest(BleCommand callback, byte[] payload) {
        this.callback = callback;
        this.payload = payload;
    }

    public final BleCommand getCallback() {
        return this.callback;
    }

    public final byte[] getPayload() {
        return this.payload;
    }
}
