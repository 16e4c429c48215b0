/*
 * Posted by doVehicleAction for a repeated command; empties the helper's pending queue when it
 * runs.
 */
package com.solraria.car.control.data.ble;

final class QueueClearTask implements Runnable {
    final BluetoothComHelper helper;

    QueueClearTask(BluetoothComHelper bluetoothComHelper) {
        helper = bluetoothComHelper;
    }

    public final void run() {
        helper.clearPendingActions();
    }
}
