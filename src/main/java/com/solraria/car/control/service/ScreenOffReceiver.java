package com.solraria.car.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Registered by the {@link ShakerService} for {@link Intent#ACTION_SCREEN_OFF}: when the screen goes
 * off, the service's accelerometer is registered again through a {@link ShakerRunnable}, so that
 * shakes are still sensed while the screen is off.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	final ShakerService service;

	ScreenOffReceiver(ShakerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// Posted rather than run here, so the registration happens after onReceive has
			// returned, on the main thread.
			new Handler(Looper.getMainLooper()).post(new ShakerRunnable(this));
		}
	}
}
