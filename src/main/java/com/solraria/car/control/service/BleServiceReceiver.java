package com.solraria.car.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that restarts the scanner of the {@link BLEService}.
 */
final class BleServiceReceiver extends BroadcastReceiver {

    /**
     * handle to the {@link BLEService}.
     * Used in order to restart the scanner.
     */
    final BLEService service;


    /**
     * Constructor
     *
     * @param service the {@link BLEService} handle
     */
    BleServiceReceiver(final BLEService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Every broadcast this receiver gets restarts the scanner; the intent's action and extras
        // are not checked.
        service.restartScanner();
    }
}
