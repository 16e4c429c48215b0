package com.solraria.car.control.service;

import com.solraria.car.control.data.ble.ConnectionState;

/**
 * Forces DISCONNECTED if a disconnect has not finished by the time this runs.
 */
final class DisconnectingTimeoutTask implements Runnable {

	final GenericBluetoothService service;
	
	DisconnectingTimeoutTask(GenericBluetoothService s) {
		this.service = s;
	}
	
	@Override
	public final void run() {
		// Skipped once the destroyed flag is set, since the service is then stopping itself.
		if(!service.destroyed && service.getConnectionState() == ConnectionState.DISCONNECTING){
			service.setConnectionState(ConnectionState.DISCONNECTED);
		}
	}
}
