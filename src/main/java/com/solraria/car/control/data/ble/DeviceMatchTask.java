/*
 * Decides off the main thread whether one scan result is the device BleScanner is looking for. On
 * a match it then stops the scan on the main thread and hands the device to the result listener.
 * Each advertisement gets its own task.
 */
package com.solraria.car.control.data.ble;

import android.os.AsyncTask;
import android.util.Log;

import com.logging.util.Logger;

final class DeviceMatchTask extends AsyncTask {
    private DeviceMatchTask(BleScanner bleScanner) {
        scanner = bleScanner;
    }

    DeviceMatchTask(BleScanner bleScanner, byte b) {
        this(bleScanner);
    }

    final BleScanner scanner;

    public final Object doInBackground(Object[] params) {
        // The cast holds because LeScanCallbackImpl passes a ScanData[] as the whole varargs
        // array.
        ScanData scanData = ((ScanData[]) params)[0];
        boolean discard = true;
        boolean invalid = scanData == null;
        if (invalid) {
            Logger.log(Log.WARN, "ScanningImpl", "ScanProcessor#doInBackground() ScanData is null");
        } else if (scanData.device == null) {
            invalid = true;
            Logger.log(Log.WARN, "ScanningImpl", "ScanProcessor#doInBackground() Device object from ScanData is null");
        } else if (scanData.device.getName() == null) {
            invalid = true;
            Logger.log(Log.WARN, "ScanningImpl", "ScanProcessor#doInBackground() Device name from ScanData is null");
        }
        // discard stays true unless a target name is set and the result is valid; e.g. with
        // deviceName null, every result is dropped.
        if (this.scanner.deviceName == null) {
            Logger.log(Log.WARN, "ScanningImpl", "ScanProcessor#doInBackground() Device name from scan method is null");
        } else {
            discard = invalid;
        }
        if (discard) {
            scanData = null;
        } else if (scanData.device.getName().equalsIgnoreCase(this.scanner.deviceName)) {
            Logger.log(Log.INFO, "ScanningImpl", "ScanProcessor#doInBackground() device found");
        } else {
            Logger.log(Log.DEBUG, "ScanningImpl", "ScanProcessor#doInBackground() wrong device");
            scanData = null;
        }
        return scanData;
    }

    /**
     * Runs on the main thread; a null result means no match and does nothing. Setting paused keeps
     * the timer and next-scan tasks from restarting the scan.
     */
    public final void onPostExecute(Object result) {
        ScanData scanData = (ScanData) result;
        if (scanData != null) {
            this.scanner.stopScan();
            Logger.log(Log.DEBUG, "ScanningImpl", "ScanProcessor#onPostExecute() give result back to service");
            this.scanner.paused = true;
            if (this.scanner.resultListener != null) {
                this.scanner.resultListener.onDeviceFound(scanData.device);
            }
        }
    }

    public final void onProgressUpdate(Object[] values) {

    }

    public final void onPreExecute() {

    }
}
