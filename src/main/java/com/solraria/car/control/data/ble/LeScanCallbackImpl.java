/*
 * Forwards every LE scan callback to a new DeviceMatchTask, wrapping the device, RSSI and scan
 * record in ScanData so name matching runs off the callback thread.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
    final BleScanner scanner;

	LeScanCallbackImpl(BleScanner bleScanner) {
        scanner = bleScanner;
	}

    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        new DeviceMatchTask(scanner, (byte) 0).execute(new ScanData[]{new ScanData(scanner, device, rssi, scanRecord)});
    }
}
