/*
 * Runs ShakerService through Robolectric and shakes it with accelerometer samples sent to the
 * sensor manager's shadow, where the service registers itself as the listener. A completed shake
 * starts BLEService with an UNLOCK or LOCK action, which the tests read from the application's
 * queue of started services. Preferences set before start choose the behaviour: the shake-to-open
 * switch, the door state, the pause between actions. Timing goes by real Thread.sleep calls, not
 * by the looper's clock, so the tests take real time.
 */
package com.solraria.car.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solraria.car.control.DrawableIds;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.sql.CarControlUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** ShakerService run as the host runs it, shaken through the accelerometer's shadow. */
@RunWith(RobolectricTestRunner.class)
public class ShakerServiceTest {
    private Application app;
    private ShadowSensorManager sensors;
    /**
     * A shadow-made accelerometer; setUp adds it to the sensor manager, so the service finds a
     * sensor of this type when it starts.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        // Both tests need the shake-to-open switch on; it is set before any start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_shake_to_open", true).commit();
    }

    private ServiceController<ShakerService> start() {
        app.startService(new Intent(app, ShakerService.class));
        // The queued intent is handed to the controller, so onStartCommand sees what the host
        // would deliver, after create.
        return Robolectric.buildService(ShakerService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** One accelerometer sample per x value, at once, else the given milliseconds apart. */
    private void move(long pauseMillis, float... xs) throws InterruptedException {
        for (float x : xs) {
            // Each sample has force only on x, so a change of sign between samples is a change of
            // direction.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
            // Real time, because the pauses the service checks are measured against a clock that
            // moves on while the test thread sleeps.
            Thread.sleep(pauseMillis);
        }
    }

    private String startedBleAction() {
        // Null means the service started nothing since the last read; each call takes one intent
        // off the queue.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        assertEquals(BLEService.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("BLE_INTENT_ACTION");
    }

    @Test
    public void quickShakesUnlockThenLockAndScreenOffKeepsSensing() throws InterruptedException {
        // The second start command must not register the service twice or lose its state; the
        // assertions below see one working listener.
        ServiceController<ShakerService> shaker = start().startCommand(0, 2); // started again, as on each connection
        ShakerService service = shaker.get();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shakerServiceState", false));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(StringIds.shakerNotificationTitle), shadowOf(notification).getContentTitle());
        assertEquals(DrawableIds.shakerNotificationIconId, notification.getSmallIcon().getResId());
        assertNotNull(app.getDrawable(DrawableIds.shakerNotificationIconId));
        assertTrue(sensors.hasListener(service));

        Thread.sleep(1500); // the default pause after the last action (here the start)
        move(0, 12, -12);
        assertNull(startedBleAction()); // two direction changes are not enough
        // Samples carry over between move calls: this third peak completes the shake begun by the
        // previous two.
        move(0, 12);
        assertEquals("UNLOCK", startedBleAction()); // the doors read locked by default
        move(0, 12, -12, 12);
        assertNull(startedBleAction()); // too soon after the last action

        // With 0 stored the doors read unlocked, so the same shake now asks for LOCK.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vehicleDoorsState", 0).commit();
        Thread.sleep(1500);
        move(0, 12, -12, 12);
        assertEquals("LOCK", startedBleAction());

        ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(service);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sensors.hasListener(service));

        // Destroy undoes the start: state flag false, listener gone and the wake lock released.
        shaker.destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shakerServiceState", true));
        assertFalse(sensors.hasListener(service));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void weakOrSlowMovementStartsNothingButIsRecordedForLockingSystemTwo() throws InterruptedException {
        // A vehicle with locking system 2, tied to an active booking through the vehicle id the
        // insert returned.
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_lockingSystem", 2);
        ContentValues booking = new ContentValues();
        booking.put("bookings_state", 3);
        booking.put("bookings_vehicle_id", app.getContentResolver().insert(CarControlUris.vehicleUri, vehicle).getLastPathSegment());
        app.getContentResolver().insert(CarControlUris.bookingUri, booking);
        // A pause of 0 rules out the pause between actions as the reason nothing starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_shake_min_pause_between_actions", 0).commit();
        start();
        move(0, 8, -8, 8); // under the force threshold of 10
        move(250, 12, -12, 12); // peaks further apart than 200 ms
        assertNull(startedBleAction());
        // The shake time is stored although no action started, as the test's name says for locking
        // system 2.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("lastShakenTime", null));
    }
}
