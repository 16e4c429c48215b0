/*
 * Disconnects the service if it is still CONNECTING when run, so a stalled connection attempt is
 * dropped.
 */
package com.solraria.car.control.service;

import com.solraria.car.control.data.ble.ConnectionState;

final class ConnectingTimeoutTask implements Runnable {

	final GenericBluetoothService service;
	
	ConnectingTimeoutTask(GenericBluetoothService s) {
		this.service = s;
	}
	
	@Override
	public final void run() {
		if(service.connectionState == ConnectionState.CONNECTING){
			service.disconnect();
		}
	}
}
