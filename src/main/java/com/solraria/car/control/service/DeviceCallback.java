package com.solraria.car.control.service;

import android.bluetooth.BluetoothDevice;

import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.data.ble.ScanResultListener;

/**
 * Hands scan events on to the service, and connects to the device found.
 */
final class DeviceCallback implements ScanResultListener {
	final GenericBluetoothService service;
	
	DeviceCallback(GenericBluetoothService s) {
		this.service = s;
	}
	
	@Override
	public final void onScanStarted() {
		service.onScanStarted();
	}

	@Override
	public final void onScanStopped() {
		service.onScanStopped();
	}

	@Override
	public final void onDeviceFound(BluetoothDevice device) {
		// Ignores devices found while already connecting or connected, or once the destroyed flag is
		// set, so only one connection attempt is made.
		if(!service.destroyed && service.connectionState != ConnectionState.CONNECTING
				&& service.connectionState != ConnectionState.CONNECTED){
			service.connect(device.getAddress());
		}
	}
}
