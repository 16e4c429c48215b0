/*
 * Link states and Bluetooth on/off states; SekorBluetoothProfile.getState returns CONNECTING.
 */
package com.solraria.car.control.data.ble;

/**
 * Enumeration of connection states
 */

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    BLUETOOTH_ON,
    BLUETOOTH_OFF
};
