package com.solraria.car.control.service;

import com.solraria.car.control.StringIds;

/**
 * Runnable that starts scanning for the vehicle's BLE device.
 */
final class ProximityScanTask implements Runnable {

    /**
     * handle to the {@link BLEService}.
     * Used for starting scanning processes.
     */
    final BLEService service;

    /**
     * Constructor
     * @param service handle to the {@link BLEService}
     */
    ProximityScanTask(final BLEService service) {
        this.service = service;
    }

    @Override
    public final void run() {

        // start BLE device discovery if a device of the vehicle is known
        if(service.vehicleData != null && service.vehicleData.getDeviceAddress() != null) {

            // The notification is shown before scanning starts, using the same flags as the GPS
            // proximity path.
            service.showNotification(service.getApplicationContext(), service.getString(StringIds.scanStartNotificationText), false, true);
            service.scanAndConnectToBleDevice(service.vehicleData.getDeviceAddress());
        }
    }
}
