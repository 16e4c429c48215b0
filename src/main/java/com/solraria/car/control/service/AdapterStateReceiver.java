/*
 * Turns the Bluetooth adapter's state broadcasts into connection states for the service it was
 * built with.
 */
package com.solraria.car.control.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solraria.car.control.data.ble.ConnectionState;

/**
 * Hands the Bluetooth adapter turning on or off to the service.
 */
final class AdapterStateReceiver extends BroadcastReceiver {

	final GenericBluetoothService service;

	AdapterStateReceiver(GenericBluetoothService s) {
		this.service = s;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as ERROR. That value and the turning-on and turning-off states
		// match neither branch, so only finished transitions reach the service.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_ON) {
			service.onConnectionStateChanged(ConnectionState.BLUETOOTH_ON);
		} else if (state == BluetoothAdapter.STATE_OFF) {
			service.onConnectionStateChanged(ConnectionState.BLUETOOTH_OFF);
		}
	}
}
