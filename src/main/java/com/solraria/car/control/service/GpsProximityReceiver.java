package com.solraria.car.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.data.consts.ProximityState;
import com.logging.util.Logger;

/**
 * {@link BroadcastReceiver} for handling proximity events coming from the GPS service.
 */
final class GpsProximityReceiver extends BroadcastReceiver {

    /**
     * handle to the {@link BLEService}.
     * Used for starting scan requests.
     */
    final BLEService service;


    /**
     * Constructor
     *
     * @param service the {@link BLEService} handle
     */
    GpsProximityReceiver(final BLEService service) {

        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        // Got a proximity event!
        if(intent != null && intent.hasExtra("keyGPSAction")) {

            // The extra must hold the exact name of a ProximityState constant. A value that does
            // not match makes valueOf throw, and a null value throws too, so the default branch is
            // reached only by constants other than these two.
            final ProximityState proximityState = ProximityState.valueOf(intent.getStringExtra("keyGPSAction"));

            switch (proximityState) {
                case PROXIMITY:

                    Logger.log(Log.VERBOSE, "BLEService", "proxReceiver-> onReceive() Received Proximity from GPS Service");
                    // This logging dereferences vehicleData without a null check, unlike
                    // ProximityScanTask.
                    Logger.log(Log.VERBOSE, "BLEService", "proxReceiver-> onReceive() Start for scanning device " + service.vehicleData.getDeviceAddress() );

                    // it makes no sense to scan if we are connected or connecting
                    if(service.getConnectionState() != ConnectionState.CONNECTED &&
                            service.getConnectionState() != ConnectionState.CONNECTING) {

                        // discovery is done on device near us, immediately start scanning.
                        service.showNotification(service.getApplicationContext(), service.getString(StringIds.scanStartNotificationText), false, true);
                        service.scanAndConnectToBleDevice(service.vehicleData.getDeviceAddress());
                    }
                    break;
                case AWAY:

                    Logger.log(Log.VERBOSE, "BLEService", "proxReceiver-> onReceive() Received Out Of Range from GPS Service");

                    // stop scanning
                    if(service.getConnectionState() != ConnectionState.CONNECTED &&
                            service.getConnectionState() != ConnectionState.CONNECTING) {

                        service.stopScan();
                    }
                    break;
                default:
                    Logger.log(Log.WARN, "BLEService", "proxReceiver-> onReceive() UnknownMethod action from GPS Service");
                    break;
            }
        }
    }
}
