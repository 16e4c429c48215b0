/*
 * Resets the owning receiver's service on the accelerometer by unregistering and then registering
 * again, and logs each run.
 */
package com.solraria.car.control.service;

import android.util.Log;

import com.logging.util.Logger;

final class ShakerRunnable implements Runnable {
	final ScreenOffReceiver owner;
	
	ShakerRunnable(ScreenOffReceiver owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Logger.log(Log.INFO, "ShakerService", "Runnable executing.");
		owner.service.unregisterAccelerometer();
		owner.service.registerAccelerometer();
	}
}
