/*
 * Runs as a foreground Android service that keeps a Bluetooth LE link to the vehicle of the newest
 * booking whose bookings_state is 3. onCreate loads that booking, builds the command helper from
 * its external id, posts a notification, and registers receivers for BLE action and GPS proximity
 * broadcasts. If Bluetooth is on, it then schedules a scan two seconds later. Commands arrive as
 * start intents that carry a BleCommand name under "BLE_INTENT_ACTION", including those fired by
 * the notification's own buttons, and onStartCommand dispatches them by connection state.
 * Base-class Bluetooth callbacks are wrapped in StateMessage objects and handed to a new
 * CallBackTask, while default-preference flags record whether this service and the shaker service
 * are running.
 */
package com.solraria.car.control.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.DrawableIds;
import com.solraria.car.control.RequestType;
import com.solraria.car.control.ResultCode;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.ble.BleCommand;
import com.solraria.car.control.data.ble.BleDatabase;
import com.solraria.car.control.data.ble.BluetoothComHelper;
import com.solraria.car.control.data.ble.CharacteristicKey;
import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.data.ble.SekorBluetoothProfile;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.tools.HexStringConverter;
import com.solraria.car.control.tools.LocationTool;

import java.math.BigInteger;
import java.text.SimpleDateFormat;

public class BLEService extends GenericBluetoothService {

    private static final String TAG = "BLEService";

    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * This broadcast receives the BLE action requests
     */
    private final BroadcastReceiver bleActionReceiver = new BleServiceReceiver(this);
    /**
     * This broadcast receives all announces from the GPS
     */
    private final BroadcastReceiver proximityReceiver = new GpsProximityReceiver(this);
    /**
     * Class containing vehicle information
     */
    SekorBluetoothProfile vehicleData;
    /**
     * Booking info
     */
    BookingObject booking = new BookingObject();
    /**
     * Locking system two flag, shake to open preference and start engine authorization.
     */
    boolean lockingSystemTwo = false, shakeToOpen = false, startEngineAuthorized = false;

    /**
     * Notification manager to adjust notification state
     */
    private NotificationManager notificationManager;

    /**
     * Database for some information
     */
    private BleDatabase bleDatabase;

    /**
     * This class is used to send actions to the vehicle
     */
    BluetoothComHelper vehicleCommander;

    LocationTool serviceHelper;

    byte[] buffer;

    /**
     * Boolean for enabled locking from the notification
     */
    private boolean lockingEnabled = true;

    /**
     * Writes the result code and request type into the caller's bundle, so the bundle is changed
     * even when the send is then skipped. The bundle is nested under "resultData" in a broadcast
     * on SekorManager.resultBroadcastAction. A null context only logs a warning.
     */
    static void broadcastResult(Context context, Bundle bundle, RequestType method, ResultCode code) {
        Intent intent = new Intent(SekorManager.resultBroadcastAction);
        bundle.putString("resultCode", code.toString());
        bundle.putString("resultMethod", method.toString());
        intent.putExtra("resultData", bundle);
        Logger.log(Log.VERBOSE, TAG, "broadcastEventToApplication() Start");
        if (context != null) {
            context.sendBroadcast(intent);
        } else {
            Logger.log(Log.WARN, TAG, "broadcastEventToApplication() Context is null, send broadcast aborted");
        }
    }

    /**
     * Writes the shaker flag before starting ShakerService through the given service; the context
     * only supplies the preferences and the intent's component. stopLockingServices mirrors this
     * order with false and stopService.
     */
    static void startLockingServices(BLEService service, Context context) {
        setShakerServiceState(context, true);
        Intent intent = new Intent(context, ShakerService.class);
        service.startService(intent);
    }

    static void stopLockingServices(BLEService service, Context context) {
        setShakerServiceState(context, false);
        Intent intent = new Intent(context, ShakerService.class);
        service.stopService(intent);
    }

    /**
     * apply() writes to disk asynchronously, but readers in the same process see the new value
     * from the in-memory preferences at once.
     */
    private static void setShakerServiceState(Context context, boolean state) {
        Logger.log(Log.DEBUG, TAG, "setShakerServiceState() Set to " + state);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shakerServiceState", state);
        editor.apply();
    }

    private static void setBleServiceState(Context context, boolean state) {
        Logger.log(Log.DEBUG, TAG, "setBLEServiceState() Set to " + state);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bleServiceState", state);
        editor.apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The remaining steps run in a fixed order: database, command helper, foreground
        // notification, booking flags, and only then the receivers and the scan. An early return
        // from the booking lookup therefore leaves receivers unregistered and the service-state
        // flag unset.
        super.onCreate();

        Context context = getApplicationContext();

        // DB
        bleDatabase = new BleDatabase(context);
        // The database stays open for the service's whole life and is closed in onDestroy.
        bleDatabase.open();

        serviceHelper = new LocationTool();

        context = getApplicationContext();
        // reference is a 4-byte big-endian copy of the booking's bookings_id_ext, right-aligned.
        // For example, 300 gives toByteArray {0x01, 0x2C}, which is copied at offset 4 - 2 = 2 to
        // make {0, 0, 0x01, 0x2C}. Any int's two's-complement form fits in four bytes, so the
        // offset is never negative.
        int MAX_REFERENCE_LENGTH = 4;
        byte[] reference = new byte[MAX_REFERENCE_LENGTH];
        // Rows are sorted by _ID descending, so moveToFirst picks the most recently inserted
        // booking in state 3.
        Cursor cursor = getContentResolver().query(CarControlUris.bookingUri, null, "bookings_state = ?", new String[]{Integer.toString(3)}, (BaseColumns._ID + " DESC"));
        if (cursor != null && cursor.moveToFirst()) {
            BigInteger bigInteger = BigInteger.valueOf(cursor.getInt(cursor.getColumnIndex("bookings_id_ext")));
            System.arraycopy(bigInteger.toByteArray(), 0, reference, MAX_REFERENCE_LENGTH - bigInteger.toByteArray().length, bigInteger.toByteArray().length);
        }
        assert cursor != null;
        cursor.close();
        vehicleCommander = new BluetoothComHelper(context, reference);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Display the notification according to the bluetooth current state
        if ((getBluetoothAdapter() != null) && getBluetoothAdapter().isEnabled()) {
            // With Bluetooth on, the first notification has no buttons. With it off or absent, the
            // start/stop scan buttons are added so the user can trigger a scan later.
            notification = buildNotification(this, getString(StringIds.bluetoothEnabledMessage), false, false);
        } else {
            notification = buildNotification(this, getString(StringIds.bluetoothDisabledMessage), false, true);
        }
        // The same notification id is used by showNotification, so every later update replaces
        // this foreground notification instead of adding a new one.
        startForeground(2846, notification);
        notificationManager.notify(2846, notification);

        vehicleData = new SekorBluetoothProfile();

        // Get some values from SharedPreferences
        shakeToOpen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_enable_shake_to_open", false);

        // The engine-start authorization is read from a private preference file named after
        // SekorManager's simple class name, not from the default preferences that hold
        // shakeToOpen.
        SharedPreferences sp = getSharedPreferences(SekorManager.class
                .getSimpleName(), Context.MODE_PRIVATE);

        // Retrieve the authorization status for using start engine synthesis or not
        startEngineAuthorized = sp.getBoolean("authorizeBLEStartEngineOperation", false);

        // Either exception stops the service before receivers are registered. onDestroy's catch of
        // IllegalArgumentException covers the later unregister of receivers that were never
        // registered.
        try {
            SekorManager.getInstance().getDatabase();
            // Query the current vehicle booking
            booking = DatabaseQueries.queryBooking(BLEService.this, null, "bookings_state = ?", new String[]{Integer.toString(3)});
            // Use the vehicle VIN as device address
            vehicleData.setDeviceAddress(booking.getVehicleObject().getVin());
            // Locking from the notification is disabled for locking system three
            lockingEnabled = booking.getVehicleObject().getLockingSystem() != 3;
            // Retrieve this vehicles locking system state
            lockingSystemTwo = booking.getVehicleObject().getLockingSystem() == 2;
            // If the locking system is three the shaker should be off no matter what
            if (booking.getVehicleObject().getLockingSystem() == 3) {
                // The shaker override runs after the preference read above, so locking system
                // three wins over the user's shake-to-open setting.
                shakeToOpen = false;
            }
        } catch (ReturnCodeException returnCodeException) {
            Logger.log(Log.ERROR, TAG, "onCreate() SekorException, service will stop: " + returnCodeException.getLocalizedMessage());
            stopSelf();
            return;
        } catch (BookingQueryException bookingException) {
            Logger.log(Log.ERROR, TAG, "onCreate() BookingException, service will stop: " + bookingException.getLocalizedMessage());
            stopSelf();
            return;
        }

        // The running flag is set only after the booking loaded, and onDestroy resets it to false.
        setBleServiceState(this, true);

        // Register two receivers one for the BLE actions and one for the GPS
        registerReceiver(bleActionReceiver, new IntentFilter("key_broadcastreceiver_ble"));
        // The action string must match the one GPSService uses in sendProximityBroadcast, or
        // proximity updates never arrive here.
        registerReceiver(proximityReceiver, new IntentFilter("com.solraria.car.control.api.prox.BROADCAST"));

        // A scan is posted only when the adapter exists and is on and the booking gave a device
        // address (the VIN). ProximityScanTask runs on the main looper 2000 ms later, not inside
        // onCreate.
        if ((getBluetoothAdapter() != null) && (vehicleData != null) && getBluetoothAdapter().isEnabled() && vehicleData.getDeviceAddress() != null) {
            Logger.log(Log.INFO, TAG, "onCreate() Start post action to scan for vehicle " + vehicleData.getDeviceAddress());
            // Task starting the scan
            Runnable task = new ProximityScanTask(this);
            // Main looper
            Looper looper = Looper.getMainLooper();
            // Create the handler
            Handler timer = new Handler(looper);
            // Post the delayed event handler
            timer.postDelayed(task, 2000); // Execute it in 2 seconds
        } else {
            // When Bluetooth is off, this only asks the adapter to enable itself; no scan is
            // posted here.
            if ((getBluetoothAdapter() != null) && !getBluetoothAdapter().isEnabled() && vehicleData.getDeviceAddress() != null) {

                Logger.log(Log.INFO, TAG, "onCreate() Enable bluetooth because it was not");
                // Try to enable bluetooth
                getBluetoothAdapter().enable();

            } else {
                Logger.log(Log.WARN, TAG, "onCreate() No scan scheduled because Bluetooth is ON? " + (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) + ", device name: " + vehicleData.getDeviceAddress());
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While CONNECTING, every command is dropped. When CONNECTED, actions and data reads are
        // dispatched. When not connected with Bluetooth off, any command only enables Bluetooth.
        // Otherwise only CONNECTION and DISCONNECTION act. START_STICKY lets the system restart
        // the service with a null intent, which the null check below ignores.
        super.onStartCommand(intent, flags, startId);

        Logger.log(Log.VERBOSE, TAG, "onStartCommand() Object reference: " + this);

        if (intent != null && intent.hasExtra("BLE_INTENT_ACTION")) {
            // Enum.valueOf throws IllegalArgumentException when the extra is not a BleCommand
            // name.
            BleCommand bleCommand = BleCommand.valueOf(intent.getStringExtra("BLE_INTENT_ACTION"));

            Logger.log(Log.INFO, TAG, "onStartCommand() Received new action " + bleCommand + ", Connection state ? " + getConnectionState());

            if (getConnectionState() == ConnectionState.CONNECTED || getConnectionState() == ConnectionState.CONNECTING) {
                if (getConnectionState() != ConnectionState.CONNECTING) {

                    switch (bleCommand) {
                        // LOCK and UNLOCK have no body and fall through, so all three action
                        // commands reach doVehicleAction after the connection phase is set to
                        // false.
                        case LOCK:

                        case UNLOCK:

                        case PASE_AUTHENT:
                            Logger.log(Log.DEBUG, TAG, "onStartCommand() Request new vehicle action");
                            // Update connection helper state to request something
                            getConnectionHelper().setConnectionPhase(false);
                            vehicleCommander.doVehicleAction(bleCommand, BLEService.this);
                            break;
                        case CONNECTION:
                            Logger.log(Log.DEBUG, TAG, "onStartCommand() Already connected !");
                            break;
                        case DISCONNECTION:
                            Logger.log(Log.DEBUG, TAG, "onStartCommand() Disconnect from vehicle");
                            // Update the notification
                            showNotification(getApplicationContext(), getString(StringIds.bluetoothEnabledMessage), false, true);
                            disconnect();
                            break;
                        case GET_VEHICLE_DATA:
                            // request for vehicle data
                            Logger.log(Log.DEBUG, TAG, "onStartCommand() Get Vehicle data");
                            requestVehicleData();
                            break;
                        default:
                            Logger.log(Log.WARN, TAG, "onStartCommand() UnknownMethod action");
                    }
                }// else do nothing, connection in progress
            } else if ((getBluetoothAdapter() != null) && !getBluetoothAdapter().isEnabled()) {
                Logger.log(Log.DEBUG, TAG, "onStartCommand() Not connected and bluetooth not activated -> activation");
                getBluetoothAdapter().enable();
            } else {
                switch (bleCommand) {
                    case CONNECTION:
                        Logger.log(Log.DEBUG, TAG, "onStartCommand() Not connected, start searching vehicle");
                        // update the connection phase
                        getConnectionHelper().setConnectionPhase(true);
                        // Notify that scan is started
                        showNotification(getApplicationContext(), getString(StringIds.scanStartedMessage), false, true);
                        // Starts a ble scan
                        scanAndConnectToBleDevice(vehicleData.getDeviceAddress());
                        break;
                    case DISCONNECTION:
                        // The connection helper is paused before the scan stops and the
                        // notification changes.
                        getConnectionHelper().pauseConnection();
                        Logger.log(Log.DEBUG, TAG, "onStartCommand() Not connected, put scan is pause mode");
                        // Notify that scan is paused
                        showNotification(getApplicationContext(), getString(StringIds.scanPausedMessage), false, true);
                        // stop scan
                        stopScan();
                        break;
                    default:
                        Logger.log(Log.WARN, TAG, "onStartCommand() UnknownMethod action");
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        Logger.log(Log.VERBOSE, TAG, "onDestroy() Start");

        // destroyed is set first so that work started in the steps below can see the service is
        // going away.
        destroyed = true;

        // A scan runs only while disconnected; any live link is closed by disconnect() further
        // down instead.
        if (getConnectionState() == ConnectionState.DISCONNECTED) {
            stopScan();
        }

        bleDatabase.close();
        setBleServiceState(this, false);

        // ShakerService is stopped only for locking system two, matching the case where it is
        // expected to have been started.
        if (lockingSystemTwo) {
            stopLockingServices(this, getApplicationContext());
        }

        // The vehicle is marked as not connected before receivers are removed and the link is
        // closed.
        booking.getVehicleObject().setConnectedToVehicle(getApplicationContext(), false);
        try {
            unregisterReceiver(bleActionReceiver);
            unregisterReceiver(proximityReceiver);
        } catch (IllegalArgumentException ex) {
            Logger.log(Log.ERROR, TAG, "onDestroy() IllegalArgumentException: " + ex.getLocalizedMessage());
        }

        disconnect();

        stopForeground(true);

        // vehicleData is cleared only after disconnect(), which may still use it during teardown.
        vehicleData = null;

        Logger.log(Log.VERBOSE, TAG, "onDestroy() Service destroyed");

        super.onDestroy();
    }


    /**
     * Returns only whether the read of SYNTHESIS_1 was issued. The data itself arrives later
     * through onCharacteristicDataReceived as a READ StateMessage.
     */
    final boolean requestVehicleData() {
        Logger.log(Log.VERBOSE, TAG, "doGetDataVehicle() Get Synthesis 1");
        return readCharacteristic(CharacteristicKey.SYNTHESIS_1);
    }

    /**
     * Each service PendingIntent gets its own request code (0 lock, 1 unlock, 2 start scan, 3 stop
     * scan). Intents that differ only in extras would otherwise match and overwrite each other,
     * and FLAG_CANCEL_CURRENT replaces the old one each time the notification is rebuilt.
     * Lock/unlock buttons take precedence. If they are requested while lockingEnabled is false,
     * the scan buttons are used instead when addStopScan is true.
     */
    private Notification buildNotification(Context context, String message, boolean addOpenCloseVehicle, boolean addStopScan) {
        // Create an intent to be the default one when the user clicks the notification
        Intent defaultIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Create that intent
        PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, 0);
        // Intent that starts a scan
        Intent startScanIntent = new Intent(this, BLEService.class);
        startScanIntent.putExtra("BLE_INTENT_ACTION", BleCommand.CONNECTION.toString());
        // Build the pending for that intent
        PendingIntent startScanPendingIntent = PendingIntent.getService(this, 2, startScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Intent that stops the scan
        Intent endScanIntent = new Intent(this, BLEService.class);
        endScanIntent.putExtra("BLE_INTENT_ACTION", BleCommand.DISCONNECTION.toString());
        // Build the pending for that intent
        PendingIntent endScanPendingIntent = PendingIntent.getService(this, 3, endScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Create the notification pop up message
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                // Title
                .setContentTitle(getString(StringIds.notificationTitle))
                        // Content
                .setContentText(message)
                        // TimeStamp of the notification
                .setWhen(System.currentTimeMillis())
                        // App icon
                .setSmallIcon(SekorManager.getInstance().getNotificationIcon())
                        // Default action of the notification
                .setContentIntent(defaultPendingIntent);

        // Depending on the locking system do add the options for locking from the notification
        if (addOpenCloseVehicle && lockingEnabled) {
            Intent lockIntent = new Intent(this, BLEService.class);
            lockIntent.putExtra("BLE_INTENT_ACTION", BleCommand.LOCK.toString());
            PendingIntent lockPendingIntent = PendingIntent.getService(this, 0, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent unlockIntent = new Intent(this, BLEService.class);
            unlockIntent.putExtra("BLE_INTENT_ACTION", BleCommand.UNLOCK.toString());
            PendingIntent unlockPendingIntent = PendingIntent.getService(this, 1, unlockIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.addAction(DrawableIds.lockIconId, getString(StringIds.lockAction), lockPendingIntent);
            builder.addAction(DrawableIds.unlockIconId, getString(StringIds.unlockAction), unlockPendingIntent);
        } else if (addStopScan) {
            // Add to it a start and stop option
            builder.addAction(android.R.drawable.ic_media_play, getString(StringIds.startScanAction), startScanPendingIntent);
            builder.addAction(android.R.drawable.ic_media_pause, getString(StringIds.stopScanAction), endScanPendingIntent);
        }

        // The start/stop scan PendingIntents are created on every build even when their buttons
        // are not added.
        return builder.build();
    }

    /**
     * Does nothing until onCreate has set notificationManager. The posted id matches
     * startForeground, so this replaces the foreground notification.
     */
    final void showNotification(Context context, String message, boolean displayOpenCloseAction, boolean displayStartStopScanAction) {
        Logger.log(Log.VERBOSE, TAG, "showNotification() Message: " + message + ", display open/close: " + displayOpenCloseAction + ", display scan/stop: " + displayStartStopScanAction);
        // Send a notification
        if (notificationManager != null) {
            notificationManager.notify(2846, buildNotification(context, message, displayOpenCloseAction, displayStartStopScanAction));
        }
    }

    @Override
    protected final void onConnectionStateChanged(ConnectionState state) {
        Logger.log(Log.VERBOSE, TAG, "onBluetoothStateChanged() to " + state.toString());
        // ServiceState.valueOf needs a constant with the same name for every ConnectionState, or
        // this throws IllegalArgumentException.
        new CallBackTask(this).execute(new StateMessage(ServiceState.valueOf(state.toString())));
    }

    @Override
    protected final void onCharacteristicWritten(CharacteristicKey characteristic) {
        Logger.log(Log.VERBOSE, TAG, "onWriteSuccess() For characteristic " + characteristic);
        // A fresh CallBackTask is created per event, since one task instance is executed only once
        // here.
        new CallBackTask(this).execute(new StateMessage(ServiceState.WRITTEN, characteristic));
    }

    @Override
    protected final void onCharacteristicWriteFailed(CharacteristicKey characteristic) {
        // Write failures are only logged; no StateMessage is sent, so callbacks receive nothing
        // for them.
        Logger.log(Log.VERBOSE, TAG, "onWriteFailed() For characteristic " + characteristic);
    }

    @Override
    protected final void onCharacteristicDataReceived(CharacteristicKey characteristic, byte[] data) {
        Logger.log(Log.VERBOSE, TAG, "onReadSuccess() For characteristic " + characteristic);
        new CallBackTask(this).execute(new StateMessage(ServiceState.READ, characteristic, data));
    }

    @Override
    protected final void onCharacteristicReadFailed(CharacteristicKey characteristic) {
        // Read failures, like write failures, are only logged and produce no StateMessage.
        Logger.log(Log.VERBOSE, TAG, "onReadFailed() For characteristic " + characteristic);
    }

    @Override
    protected final void onCharacteristicUpdated(CharacteristicKey characteristic, byte[] chunk) {
        Logger.log(Log.VERBOSE, TAG, "onDataChanged() For characteristic " + characteristic + ", Data changed to " + HexStringConverter.byteArrayToHexString(chunk));

        // The notified bytes are passed on as received, after a hex dump in the log.
        new CallBackTask(this).execute(new StateMessage(ServiceState.NOTIFIED, characteristic, chunk));
    }

    @Override
    protected final void onScanStarted() {
        Logger.log(Log.VERBOSE, TAG, "onScanning()");
        new CallBackTask(this).execute(new StateMessage(ServiceState.SCANNING));
    }

    @Override
    protected final void onScanStopped() {
        Logger.log(Log.VERBOSE, TAG, "onScanPaused()");
        new CallBackTask(this).execute(new StateMessage(ServiceState.SCAN_PAUSED));
    }
}
