package com.solraria.car.control.service;

/**
 * The states of the BLE connection handled by {@link BLEService}.
 */
enum ServiceState {

    /**
     * The connection has been established.
     */
    CONNECTED,
    /**
     * The connection has been closed.
     */
    DISCONNECTED,
    /**
     * A characteristic has been read.
     */
    READ,
    /**
     * A characteristic has been written.
     */
    WRITTEN,
    /**
     * A characteristic change has been notified.
     */
    NOTIFIED,
    /**
     * Scanning has been started.
     */
    SCANNING,
    /**
     * Scanning has been stopped.
     */
    SCAN_PAUSED,
    /**
     * Bluetooth has been turned off.
     */
    BLUETOOTH_OFF,
    /**
     * Bluetooth has been turned on.
     */
    BLUETOOTH_ON,
    /**
     * The connection process is started.
     */
    CONNECTING,
    /**
     * The disconnection process is started.
     */
    DISCONNECTING;
}
