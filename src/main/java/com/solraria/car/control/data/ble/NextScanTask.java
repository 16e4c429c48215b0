/*
 * Restarts scanning after the pause between windows, reusing the stored target name and listener.
 * It does nothing if a scan is already running, or if stopScan or a device match has left paused
 * set.
 */
package com.solraria.car.control.data.ble;

import android.util.Log;

import com.logging.util.Logger;

final class NextScanTask implements Runnable {
    final BleScanner scanner;

    NextScanTask(BleScanner bleScanner) {
        scanner = bleScanner;
    }

    public final void run() {
        Logger.log(Log.DEBUG, "ScanningImpl", "startNextScanPeriod() Routine launch");
        if (!this.scanner.scanning && !this.scanner.paused) {
            this.scanner.startScan(this.scanner.deviceName, this.scanner.resultListener);
        } else {
            Logger.log(Log.WARN, "ScanningImpl", "startNextScanPeriod() Scan not started because scanning ? " + this.scanner.scanning + ", scan paused ? " + this.scanner.paused);
        }
    }
}
