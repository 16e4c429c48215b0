/*
 * Holds one scan callback's device, RSSI and raw scan record for DeviceMatchTask, which reads only
 * the device.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothDevice;

final class ScanData {
    final BleScanner scanner;
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public ScanData(BleScanner bleScanner, BluetoothDevice scannedDevice, int scannedRssi, byte[] record) {
        scanner = bleScanner;
        device = scannedDevice;
        rssi = scannedRssi;
        scanRecord = record;
    }
}
