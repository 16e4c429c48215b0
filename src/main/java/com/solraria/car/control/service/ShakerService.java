package com.solraria.car.control.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solraria.car.control.DrawableIds;
import com.solraria.car.control.IntegerIds;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.ble.BleCommand;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.tools.ServiceStateTool;
import com.logging.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The {@link android.app.Service} for detecting successive {@link android.hardware.Sensor#TYPE_ACCELEROMETER}
 * movements (shakes).
 */
public class ShakerService extends Service implements SensorEventListener {

    /**
     * A {@link BroadcastReceiver} registered for SCREEN_OFF events.
     */
    public BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    private float shakeEnergy;
    private float magnitude;

    /**
     * the minimum force required to detect shaking the smartphone
     */
    private int minShakeForce = 10;
    /**
     * the minimum required direction changes to detect a shaking. so basically how often
     * the smartphone should be shaken
     */
    private int minDirectionChanges = 3;
    /**
     * the maximum allowed time interval between two shakes.
     * If we detect a first shake and this time interval triggers with the second one,
     * the shaking is not detected.
     */
    private int maxPauseBetweenChanges = 200;
    /**
     * the maximum allowed shaking time interval.
     */
    private int maxShakeDuration = 400;
    /**
     * indicates the time where the shake started
     */
    private long shakeStartTime = 0;
    /**
     * time of the last action/lock request to remember when it happened
     */
    private long lastActionTime = System.currentTimeMillis();
    /**
     * required time interval between the last action and a possible new
     */
    private long minPauseBetweenActions = 1500;
    /**
     * stores the number of current direction changes
     */
    private int directionChanges = 0;
    /**
     * stores the time of the last peak
     */
    private long lastPeakTime;
    /**
     * the x value of the last shake event
     */
    private float lastX = 0;
    /**
     * the y value of the last shake event
     */
    private float lastY = 0;
    /**
     * the z value of the last shake event
     */
    private float lastZ = 0;

    /**
     * indicates if the user enabled shake to open functionality. be aware that this does NOT
     * indicate if {@link ShakerService} is running.
     */
    private boolean shakeToOpenEnabled = false;
    /**
     * whether smartphone movements are recorded; depends on the locking system of the active booking.
     */
    private boolean sensingEnabled = false;

    /**
     * the {@link android.hardware.SensorManager} to interact with the sensors
     */
    private SensorManager sensorManager = null;
    /**
     * the {@link android.os.PowerManager.WakeLock} to prevent the processor from sleeping
     */
    private PowerManager.WakeLock wakeLock = null;

    SharedPreferences prefs;

    /**
     * {@link SimpleDateFormat} for formatting dates
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");


    /**
     * register the accelerometer in slower refresh mode <b>{@link android.hardware.SensorManager#SENSOR_DELAY_UI}</b>
     */
    final void registerAccelerometer() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * unregister the accelerometer.
     */
    final void unregisterAccelerometer() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged (final Sensor sensor, final int accuracy) {
        Logger.log(Log.INFO, "ShakerService", "onAccuracyChanged()");
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            if (sensingEnabled) {
                // The previous magnitude must be read before it is overwritten, because the energy
                // update uses the difference between the two samples.
                final float oldMagnitude = magnitude;

                // Get the Magnitude of the 3 axis
                magnitude = (float) Math.sqrt(
                        event.values[0] * event.values[0]
                                + event.values[1] * event.values[1]
                                + event.values[2] * event.values[2]);

                // smoothen it
                final float smoothen = shakeEnergy * 0.9f;

                // Adds the change in magnitude to 90% of the previous energy, so a steady hold
                // decays toward zero. Example: energy 2.0, magnitude rising from 9.8 to 11.3 gives
                // 1.8 + 1.5 = 3.3, which passes the threshold of 3.
                shakeEnergy = smoothen + (magnitude - oldMagnitude);

                //log the time the user last shook the phone. Only happens for
                //Booking in ACTIVE mode
                if (shakeEnergy > 3) {
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    final String nowTime = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
                    editor.putString("lastShakenTime", nowTime);
                    editor.apply();
                    Logger.log(Log.INFO, "ShakerService", "onSensorChanged() Just received a smartphone movement, save date: " + nowTime);
                }
            }

            final long currentTime = System.currentTimeMillis();

            // Recording and detection are independent: movement is still recorded above when
            // shake-to-open is off, but no lock or unlock command is sent. Samples arriving within
            // minPauseBetweenActions of the last command are dropped.
            if (!shakeToOpenEnabled || (lastActionTime + minPauseBetweenActions) > currentTime) {

                // ignore shake events too close to each other
                return;
            }


            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];

            // Compares the sum of the axes with the stored sum, not each axis on its own. Opposite
            // changes on two axes cancel out, and after a reset the stored values are zero, so the
            // first peak is measured against zero.
            final float totalMovement = Math.abs(x + y + z - lastX
                    - lastY - lastZ);

            if (totalMovement > minShakeForce) {
                // set the shake start time if we have not been shaking
                if (shakeStartTime == 0) {

                    // The first peak sets lastPeakTime to now, so the pause check below passes and
                    // this peak counts as the first direction change.
                    shakeStartTime = currentTime;
                    lastPeakTime = currentTime;
                }

                // check if the pause between the current shakes is not too long
                if ((currentTime - lastPeakTime) < maxPauseBetweenChanges) {

                    lastPeakTime = currentTime;
                    directionChanges++;

                    // store the last shake values
                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    // check if the shake duration is long enough and short enough
                    if (directionChanges >= minDirectionChanges
                            && (currentTime - shakeStartTime) < maxShakeDuration) {

                        // yay - shake detected and now fire the event
                        Context context = getApplicationContext();
                        if (context != null) {

                            final Intent intent = new Intent(context, BLEService.class);
                            // Door state 1 sends UNLOCK and any other value sends LOCK, so each
                            // shake toggles the doors.
                            if(SekorManager.getInstance().getVehicleDoorsState2(context) == 1) {
                                intent.putExtra("BLE_INTENT_ACTION", BleCommand.UNLOCK.toString());
                            } else {
                                intent.putExtra("BLE_INTENT_ACTION", BleCommand.LOCK.toString());
                            }
                            context.startService(intent);
                            Logger.log(Log.VERBOSE, "ShakerService", "broadcastEvent() Start");
                        }

                        // set last action to now for some hysteresis
                        lastActionTime = currentTime;

                        // and reset our states
                        resetShakeState();
                    }
                } else {
                    // the shake was too erratic - let's reset and start over
                    resetShakeState();
                }
            }
        }
    }

    /**
     * resets the internal state of the shake detection to be ready for the next one
     */
    private void resetShakeState() {

        // Zeroing shakeStartTime marks that no gesture is in progress, and the next peak over the
        // force threshold starts a new one.
        shakeStartTime = 0;
        directionChanges = 0;
        lastPeakTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }




    @Override
    public void onCreate() {

        super.onCreate();

        Logger.log(Log.VERBOSE, "ShakerService", "onCreate() Start");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ShakerService.class.getSimpleName());
        // Each start acquires it and destroy releases it once, so it is not reference counted.
        wakeLock.setReferenceCounted(false);

        // receiver for screen off event
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Thresholds are read only once, in onCreate, so changes to the preferences take effect
        // only when the service is created again.
        minShakeForce = prefs.getInt("pref_shake_min_force", getResources().getInteger(IntegerIds.shakeMinForce));
        minDirectionChanges = prefs.getInt("pref_shake_min_direction_change", getResources().getInteger(IntegerIds.shakeMinDirectionChange));
        // The key string has a leading space, so it differs from a key without one; the resource
        // default applies unless the value was stored under exactly this key.
        maxPauseBetweenChanges = prefs.getInt(" pref_shake_max_pause_between_change", getResources().getInteger(IntegerIds.shakeMaxPauseBetweenChange));
        maxShakeDuration = prefs.getInt("pref_shake_max_shake_duration", getResources().getInteger(IntegerIds.shakeMaxShakeDuration));
        minPauseBetweenActions = prefs.getInt("pref_shake_min_pause_between_actions", getResources().getInteger(IntegerIds.shakeMinPauseBetweenActions));
        shakeToOpenEnabled = prefs.getBoolean("pref_enable_shake_to_open", false);

        try {
            SekorManager.getInstance().getDatabase();
            // Looks up the booking whose state is 3 and sets sensingEnabled from whether its
            // vehicle's locking system is 2. If the query throws, the previous value stays.
            if(DatabaseQueries.queryBooking(getApplicationContext(), null, "bookings_state = ?",
                    new String[]{Integer.toString(3)}).getVehicleObject().getLockingSystem() == 2) {
                sensingEnabled = true;
            } else {
                sensingEnabled = false;
            }
        } catch (ReturnCodeException e) {
            e.printStackTrace();
        } catch (BookingQueryException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        Logger.log(Log.VERBOSE, "ShakerService", "onDestroy() Start");

        // The receiver was registered in onCreate, so it is unregistered here; unregistering one
        // that is not registered throws.
        unregisterReceiver(screenOffReceiver);

        // Stop sensing and kill the wakeLock
        unregisterAccelerometer();
        // The lock is acquired on each onStartCommand without counting, so one release frees it,
        // also for a service that is destroyed without ever being started.
        wakeLock.release();

        stopForeground(true);

        ServiceStateTool.setShakerServiceState(this, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // unimportant
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        ServiceStateTool.setShakerServiceState(this, true);

        // show a notification to the user
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);

        // Going to the foreground with a fixed notification id means a repeated start replaces the
        // notification rather than adding another.
        startForeground(3553, new NotificationCompat.Builder(this)
                .setContentTitle(getString(StringIds.shakerNotificationTitle))
                .setContentText(getString(StringIds.shakerNotificationText))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(DrawableIds.shakerNotificationIconId)
                .setContentIntent(contentIntent)
                .build());

        // setup the accelerometer
        registerAccelerometer();

        // get a lock on CPU so we can shake even when the device is in idle state
        wakeLock.acquire();

        // START_STICKY asks the system to recreate the service after it is killed, and it may call
        // again with a null intent.
        return START_STICKY;
    }

}
