/*
 * Tracks the phone's position while running, compares it with the stored vehicle position, and
 * broadcasts PROXIMITY or AWAY to the BLE side. It also saves the phone's fix on the booking in
 * state 3. onStartCommand registers this listener with the network and GPS providers at the
 * interval from preferences. Each fix then goes through onLocationChanged, which can fall back to
 * last known fixes before computing the distance. onStatusChanged only saves a last known fix when
 * a provider becomes unavailable. Broadcasts are skipped while "isConnectedToVehicle" is true, and
 * onDestroy sends a final PROXIMITY before removing the updates.
 */
package com.solraria.car.control.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.IntegerIds;
import com.solraria.car.control.data.consts.ProximityState;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.tools.ServiceStateTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class GPSService extends Service implements LocationListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // preferences is assigned here, not in onCreate. It is set before updates are requested,
        // so location callbacks always find it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ServiceStateTool.setGpsServiceState(this, true);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The preference holds seconds and is converted to milliseconds, so 30 becomes 30000 ms.
        // The minimum distance of 0 asks for updates regardless of movement.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                (preferences.getInt("pref_gps_interval", getResources().getInteger(IntegerIds.defaultGpsInterval)) * 1000), 0, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                (preferences.getInt("pref_gps_interval", getResources().getInteger(IntegerIds.defaultGpsInterval)) * 1000), 0, this);

        Logger.log(Log.VERBOSE, TAG, "onStartCommand() Start");

        // START_REDELIVER_INTENT makes the system redeliver the last intent after a kill, so
        // onStartCommand re-registers the updates.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {

        Logger.log(Log.VERBOSE, TAG, "onDestroy() Start");

        // The final broadcast goes out before updates are removed, unless sendProximityBroadcast
        // skips it because the connected flag is true.
        this.sendProximityBroadcast(this, ProximityState.PROXIMITY);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this);

        // Set that service has stopped
        ServiceStateTool.setGpsServiceState(this, false);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.log(Log.VERBOSE, TAG, "onLocationChanged() Location accuracy: " + location.getAccuracy());

        // A coordinate of 0 stands for "no fix", and the check before the distance step relies on
        // it.
        double newLat = 0, newLng = 0;
        Location used = location;

        // Use the given location if accurate enough, else the last known GPS location,
        // else the last known network location
        if (location != null && location.getAccuracy() < 50 && location.getAccuracy() != 0.0) {

            newLat = location.getLatitude();
            newLng = location.getLongitude();
        } else {

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // last known GPS location
            Location gpsLoc = lm
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLoc != null && gpsLoc.getAccuracy() != 0.0) {
                used = gpsLoc;
                newLat = gpsLoc.getLatitude();
                newLng = gpsLoc.getLongitude();
            } else {
                // last known network location
                Location networkLoc = lm
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLoc != null) {
                    used = networkLoc;
                    newLat = networkLoc.getLatitude();
                    newLng = networkLoc.getLongitude();
                }
            }
        }

        // A fix with either coordinate exactly 0 is skipped whole: no broadcast and no save.
        if (newLat != 0 && newLng != 0) {

            // Only the first vehicle row whose vehicle_state is 3 is read. If there is no such
            // row, lastLat and lastLng stay 0 and count as an unknown car position.
            Cursor cursor = getContentResolver().query(CarControlUris.vehicleUri, null, "vehicle_state = ?", new String[]{Integer.toString(3)}, null);

            Float lastLat = 0f;
            Float lastLng = 0f;

            if (cursor != null && cursor.moveToFirst()) {
                lastLat = cursor.getFloat(cursor.getColumnIndex("vehicle_gpsLat"));
                lastLng = cursor.getFloat(cursor.getColumnIndex("vehicle_gpsLong"));
            }

            if (cursor != null) {
                cursor.close();
            }

            // the radius of Earth in miles
            double earthRadius = 3958.75;

            // the following formula determines the distance between two lat/long coordinates
            double dLat = Math.toRadians(lastLat - ((float) newLat));
            double dLng = Math.toRadians(lastLng - ((float) newLng));
            double sindLat = Math.sin(dLat / 2);
            double sindLng = Math.sin(dLng / 2);
            double va1 = Math.cos(Math.toRadians((float) newLat)) * Math.cos(Math.toRadians(lastLat))
                    * sindLng * sindLng + sindLat * sindLat;
            double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));

            // convert miles to meters
            float distanceM = (float) (va2 * earthRadius * 1609);

            // A distance equal to the preference threshold counts as PROXIMITY. Both stored
            // coordinates at 0 also send PROXIMITY so the BLE side can scan. If only one of them
            // is 0, nothing is sent.
            if (lastLat != 0 && lastLng != 0 && distanceM <= preferences.getInt("pref_gps_distance_from_car", getResources().getInteger(IntegerIds.defaultGpsDistance))) {
                Logger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone is at " + distanceM + "m from car");
                this.sendProximityBroadcast(this, ProximityState.PROXIMITY);
            } else if (lastLat != 0 && lastLng != 0 && distanceM > preferences.getInt("pref_gps_distance_from_car", getResources().getInteger(IntegerIds.defaultGpsDistance))) {
                Logger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone is out of range, distance from car: " + distanceM);
                this.sendProximityBroadcast(this, ProximityState.AWAY);
            } else if (lastLat == 0 && lastLng == 0) {
                Logger.log(Log.DEBUG, TAG, "onLocationChanged() Alert BLE Service that smartphone doesn't know car location, so start scanning");
                this.sendProximityBroadcast(this, ProximityState.PROXIMITY);
            } else {
                Logger.log(Log.WARN, TAG, "onLocationChanged() No alert needed, distance from car : " + distanceM);
            }

            Logger.log(Log.DEBUG, TAG, "onLocationChanged() Saving location (lat=" + newLat + ",long=" + newLng + ") to DB");

            // The save stores the chosen fix, its accuracy and a capture time. Calendar.getTime()
            // is an instant, and the Z pattern appends the offset of the zone the formatter uses.
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("bookings_gpsLat", newLat);
            contentValues.put("bookings_gpsLong", newLng);
            contentValues.put("bookings_gpsAccuracy", used.getAccuracy());

            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            contentValues.put("bookings_gpsCaptureDate", dateFormat.format(calendar.getTime()));

            // The update hits every booking row whose bookings_state is 3.
            getContentResolver().update(CarControlUris.bookingUri, contentValues, "bookings_state = ?", new String[]{Integer.toString(3)});
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Logger.log(Log.VERBOSE, TAG, "onStatusChanged() Status change to: " + (status == LocationProvider.OUT_OF_SERVICE ? "OUT_OF_SERVICE" : "TEMPORARILY_UNAVAILABLE"));

        // Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE act; AVAILABLE is ignored.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {

            double newLat = 0, newLng = 0;

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // last known GPS location
            Location gpsLoc = lm
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // Same fallback order as onLocationChanged. Here, though, no proximity broadcast is
            // sent and neither accuracy nor capture date is saved.
            if (gpsLoc != null && gpsLoc.getAccuracy() != 0.0) {

                Logger.log(Log.INFO, TAG, "onStatusChanged() Location is getting from last known GPS position");
                newLat = gpsLoc.getLatitude();
                newLng = gpsLoc.getLongitude();
            } else {

                Logger.log(Log.INFO, TAG, "onStatusChanged() Location is getting from last known Network position");
                // last known network location
                Location networkLoc = lm
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLoc != null) {
                    newLat = networkLoc.getLatitude();
                    newLng = networkLoc.getLongitude();
                }
            }

            // As in onLocationChanged, a 0 on either axis means no usable fix and nothing is
            // written.
            if (newLat != 0 && newLng != 0) {

                Logger.log(Log.DEBUG, TAG, "onStatusChanged() Saving location (lat=" + newLat + ",long=" + newLng + ") to DB");

                ContentValues contentValues = new ContentValues(2);
                contentValues.put("bookings_gpsLat", newLat);
                contentValues.put("bookings_gpsLong", newLng);

                getContentResolver().update(CarControlUris.bookingUri, contentValues, "bookings_state = ?", new String[]{Integer.toString(3)});

            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * This static method sends a proximity state to the BLE Service.
     *
     * @param ctx   Context
     * @param state Proximity state
     */
    private static void sendProximityBroadcast(Context ctx, ProximityState state) {
        // While the connected flag is true, nothing is broadcast. The action string must match the
        // filter BLEService registers for its proximity receiver.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        if (!prefs.getBoolean("isConnectedToVehicle", false)) {
            Intent intent = new Intent("com.solraria.car.control.api.prox.BROADCAST");
            intent.putExtra("keyGPSAction", state.toString());
            Logger.log(Log.VERBOSE, TAG, "sendProximityToBLEService() Start");
            if (ctx != null) {

                // Send the broadcast
                ctx.sendBroadcast(intent);
            } else {
                Logger.log(Log.WARN, TAG, "sendProximityToBLEService() Context is null, send broadcast aborted");
            }
        } else {
            Logger.log(Log.INFO, TAG, "sendProximityToBLEService() Already connected to car, no need to alert");
        }
    }

    private static final String TAG = "GPSService";
    /**
     * A shared preference object.
     */
    private SharedPreferences preferences;

}
