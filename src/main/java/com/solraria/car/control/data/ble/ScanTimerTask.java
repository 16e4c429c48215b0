/*
 * Ends a scan window after scanPeriod. If not paused, it stops the scan, clears the paused flag
 * that stopScan just set, and schedules NextScanTask after scanInterval. If paused, a match or an
 * explicit stop has already ended scanning, so the cycle stops.
 */
package com.solraria.car.control.data.ble;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.logging.util.Logger;

final class ScanTimerTask implements Runnable {
    final BleScanner scanner;

    ScanTimerTask(BleScanner bleScanner) {
        scanner = bleScanner;
    }

    public final void run() {
        if (!this.scanner.paused) {
            Logger.log(Log.VERBOSE, "ScanningImpl", "startScannerTimer() End of timer, stop scanning and start next scan");
            this.scanner.stopScan();
            this.scanner.paused = false;
            Logger.log(Log.VERBOSE, "ScanningImpl", "startNextScanPeriod() Prepare routine, start in " + this.scanner.scanInterval + " ms");

            // Falls back to the main looper when the current thread has none, because a Handler
            // needs a looper.
            Looper myLooper = Looper.myLooper();
            if (myLooper == null) {
                myLooper = Looper.getMainLooper();
            }
            new Handler(myLooper).postDelayed(new NextScanTask(this.scanner), this.scanner.scanInterval);
            return;
        }
        Logger.log(Log.VERBOSE, "ScanningImpl", "startScannerTimer() End of timer and scanning has already been paused down");
    }
}
