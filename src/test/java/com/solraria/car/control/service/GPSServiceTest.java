/*
 * Runs GPSService through Robolectric's service controller against the library's real content
 * provider: a booking and, in most tests, a vehicle row go in first, then network or GPS fixes are
 * fed through the location manager's shadow. The service answers by sending proximity broadcasts,
 * writing the fix into the booking row and keeping flags in the default shared preferences, and
 * the tests read all three back. Each fix helper moves the main looper's clock before and drains
 * it after, so the service's callbacks finish before any assertion runs.
 */
package com.solraria.car.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.solraria.car.control.data.sql.CarControlProvider;
import com.solraria.car.control.data.sql.CarControlUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

/** GPSService run as the host runs it, with the car's position in the library's provider. */
@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {
    /**
     * The action of the service's proximity broadcasts; proximityStates keeps only broadcasts with
     * it and reads their keyGPSAction extra.
     */
    private static final String PROXIMITY_ACTION = "com.solraria.car.control.api.prox.BROADCAST";
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the real provider under the library's authority, so the inserts here and the
        // query in savedPosition reach the same database the service uses.
        Robolectric.setupContentProvider(CarControlProvider.class, CarControlUris.authority);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // One booking in state 3, the state CarHost also gives an active booking; savedPosition
        // reads the first booking row, and this is the only one inserted.
        ContentValues booking = new ContentValues();
        booking.put("bookings_state", 3);
        app.getContentResolver().insert(CarControlUris.bookingUri, booking);
    }

    /**
     * A vehicle in state 3 whose position the tests' fixes are measured against;
     * unknownCarPositionAndInaccurateFixUseLastKnownGpsLocationIfAny leaves it out.
     */
    private void insertActiveVehicle(double lat, double lng) {
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_state", 3);
        vehicle.put("vehicle_gpsLat", lat);
        vehicle.put("vehicle_gpsLong", lng);
        app.getContentResolver().insert(CarControlUris.vehicleUri, vehicle);
    }

    /** The calling app starts the service, the host runs it. */
    private ServiceController<GPSService> start() {
        app.startService(new Intent(app, GPSService.class));
        // getNextStartedService takes the intent that startService queued, so onStartCommand gets
        // the same intent the host would deliver, after create as in the real lifecycle.
        return Robolectric.buildService(GPSService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** A fix from the network provider, one update interval (the default 30 s) after the last. */
    private void locate(double lat, double lng, float accuracy) {
        locate(LocationManager.NETWORK_PROVIDER, lat, lng, accuracy);
    }

    private void locate(String provider, double lat, double lng, float accuracy) {
        // The clock moves first and the fix is stamped after it, so each fix has a later elapsed
        // time than the one before, and delayed work already on the main looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // Runs the listener callbacks posted to the main looper, so the service's broadcast and
        // provider write are done when locate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> proximityStates() {
        // The shadow keeps every broadcast sent since the test began, so each call returns the
        // whole history in order, which the assertions compare cumulatively.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> PROXIMITY_ACTION.equals(intent.getAction()))
                .map(intent -> intent.getStringExtra("keyGPSAction")).toList();
    }

    private double[] savedPosition() {
        try (Cursor cursor = app.getContentResolver().query(CarControlUris.bookingUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new double[] {cursor.getDouble(cursor.getColumnIndex("bookings_gpsLat")),
                    cursor.getDouble(cursor.getColumnIndex("bookings_gpsLong"))};
        }
    }

    private boolean pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    @Test
    public void updatesTellNearOrAwayUntilConnectedAndStopSaysProximity() {
        insertActiveVehicle(48.0, 11.0);
        ServiceController<GPSService> gps = start();
        assertTrue(pref("gpsServiceState"));

        locate(48.0005, 11.0, 10); // about 56 m from the car
        // About 56 m counts as near with the default distance setting;
        // distanceSettingOverridesTheDefault shows the same fix is away once the setting is 20.
        assertEquals(List.of("PROXIMITY"), proximityStates());
        assertEquals(48.0005, savedPosition()[0], 1e-6);

        locate(48.01, 11.0, 10); // about 1.1 km
        assertEquals(List.of("PROXIMITY", "AWAY"), proximityStates());
        assertEquals(48.01, savedPosition()[0], 1e-6);

        // While this flag is true the near fix that follows adds no broadcast, so the count stays
        // at 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isConnectedToVehicle", true).commit();
        locate(48.0005, 11.0, 10);
        assertEquals(2, proximityStates().size());

        // The flag is cleared before destroy, and destroy then sends one last PROXIMITY, clears
        // gpsServiceState and removes the service's location listener.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isConnectedToVehicle", false).commit();
        gps.destroy();
        assertEquals(List.of("PROXIMITY", "AWAY", "PROXIMITY"), proximityStates());
        assertFalse(pref("gpsServiceState"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void distanceSettingOverridesTheDefault() {
        // The setting is read when the service starts, so it goes in first; 20 is below the 56 m
        // of the fix, which is why the fix reads AWAY.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_gps_distance_from_car", 20).commit();
        insertActiveVehicle(48.0, 11.0);
        start();
        locate(48.0005, 11.0, 10);
        assertEquals(List.of("AWAY"), proximityStates());
    }

    @Test
    public void unknownCarPositionAndInaccurateFixUseLastKnownGpsLocationIfAny() {
        GPSService gps = start().get();
        // none known yet: neither the provider's loss nor a fix of unknown accuracy saves or tells anything
        gps.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        // Accuracy 0 is the fix of unknown accuracy from the comment above: no broadcast comes
        // from it or from the provider's status change.
        locate(LocationManager.GPS_PROVIDER, 48.0005, 11.0, 0);
        assertTrue(proximityStates().isEmpty());
        Location lastGps = new Location(LocationManager.GPS_PROVIDER);
        lastGps.setLatitude(47.5);
        lastGps.setLongitude(10.5);
        lastGps.setAccuracy(5);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, lastGps);

        // Accuracy 80 counts as inaccurate: the saved position becomes the last known GPS fix,
        // 47.5 and 10.5, not this fix, and with no vehicle row PROXIMITY is sent although that
        // point is far from 48.0005, 11.0.
        locate(48.0005, 11.0, 80);
        assertEquals(List.of("PROXIMITY"), proximityStates());
        assertEquals(47.5, savedPosition()[0], 1e-6);
        assertEquals(10.5, savedPosition()[1], 1e-6);
    }
}
