/*
 * Counts link failures and tells the app by broadcast each time a count reaches three. Failed scan
 * starts feed the connection counter. Vehicle actions left unanswered feed the operation counter
 * through setConnectionPhase, which keeps a pending flag until a notification, a pause or the next
 * phase call. Each broadcast is an Intent with SekorManager.resultBroadcastAction whose
 * "resultData" bundle holds the request type and result code. A notification clears both counters
 * and the pending flag.
 */
package com.solraria.car.control.data.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.RequestType;
import com.solraria.car.control.ResultCode;
import com.solraria.car.control.SekorManager;
import com.logging.util.Logger;

public final class BluetoothFailureMonitor implements ScanStateListener {
    /**
     * Both counters stay between 0 and 2 between calls, because reaching 3 broadcasts and resets.
     */
    private int connectionFailures = 0;
    private int operationFailures = 0;
    private Context context;
    /** A vehicle action that the car has not answered with a notification yet. */
    private boolean awaitingAnswer = false;

    public BluetoothFailureMonitor(Context context) {
        this.context = context;
    }

    public final void recordConnectionFailure() {
        this.connectionFailures++;
        // Example: three failed scan starts with no onScanStarted between them send one
        // BLE_CONNECTION broadcast, and a fourth starts a new count at 1.
        if (this.connectionFailures == 3) {
            this.broadcastEvent(null, RequestType.BLE_CONNECTION, ResultCode.BLE_OPERATION_ISSUE);
            this.connectionFailures = 0;
        }
    }

    public final void resetConnectionFailures() {
        this.connectionFailures = 0;
    }

    public final void recordOperationFailure(boolean connected) {
        this.operationFailures++;
        // The flag picks the reported request type only at the third failure: true gives
        // BLE_CONNECTION, false gives BLE_OPERATION.
        if (this.operationFailures == 3) {
            if (connected) {
                this.broadcastEvent(null, RequestType.BLE_CONNECTION, ResultCode.BLE_OPERATION_ISSUE);
            } else {
                this.broadcastEvent(null, RequestType.BLE_OPERATION, ResultCode.BLE_OPERATION_ISSUE);
            }

            this.operationFailures = 0;
        }

    }

    public final void resetOperationFailures() {
        this.operationFailures = 0;
    }

    /**
     * A connection (true) or a vehicle action (false) is asked for; a vehicle action still
     * unanswered counts as a failed operation.
     */
    public final void setConnectionPhase(boolean connecting) {
        // Trace: setConnectionPhase(false) marks an action pending. A second
        // setConnectionPhase(false) before any notification counts one failure and keeps the new
        // action pending. setConnectionPhase(true) counts the failure and clears the flag.
        if (this.awaitingAnswer) {
            this.recordOperationFailure(connecting);
        }
        this.awaitingAnswer = !connecting;
    }

    /** The user paused the search: nothing pending counts any more. */
    public final void pauseConnection() {
        this.awaitingAnswer = false;
    }

    /** The car answered: the link works. */
    public final void onNotificationReceived() {
        this.awaitingAnswer = false;
        this.resetOperationFailures();
        this.resetConnectionFailures();
    }

    @Override
    public final void onScanStarted() {
        this.resetConnectionFailures();
    }

    @Override
    public final void onScanStartFailed() {
        this.recordConnectionFailure();
    }

    /**
     * send request result to the app
     *
     * @param bundle to extend communication
     */
    private void broadcastEvent(Bundle bundle, RequestType methodName, ResultCode resultCode) {
        Intent sekorResultBroadcast = new Intent(SekorManager.resultBroadcastAction);
        // Both callers pass a null bundle with both values set, so every broadcast gets a fresh
        // bundle holding just these two strings.
        if (methodName != null && resultCode != null) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            bundle.putString("resultCode", resultCode.toString());
            bundle.putString("resultMethod", methodName.toString());
            sekorResultBroadcast.putExtra("resultData", bundle);
            Logger.log(Log.VERBOSE, "BluetoothCrashManager", "broadcastEventToApplication() Start");
            // With no context the event is only logged, yet the caller still resets its counter.
            if (context != null) {
                context.sendBroadcast(sekorResultBroadcast);
            } else {
                Logger.log(Log.WARN, "BluetoothCrashManager", "broadcastEventToApplication() Context is null, send broadcast aborted");
            }
        } else {
            Logger.log(Log.WARN, "BluetoothCrashManager", "broadcastEventToApplication() Method and return code have not been declared");
        }
    }
}
