/*
 * Callbacks BleScanner gives its caller: scan start, scan stop and the matched device.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
	
	public void onScanStarted();
	public void onScanStopped();
	public void onDeviceFound(BluetoothDevice device);
	

}
