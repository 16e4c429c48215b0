package com.solraria.car.control.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solraria.ContiSIMService.SimServiceHost;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import car.Car;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part around {@link BLEService} under Robolectric: Bluetooth on, an active booking
 * (state 3) of the car's VIN in the provider, the car stand-in in range (found by its name,
 * connected through the shadows' GATT), the calling app's receiver of result broadcasts, and the
 * started service intents run as the host runs them.
 */
final class CarHost {
    /**
     * The scan finds the car by this VIN as the device name, and the booking below is stored under
     * it, so a test's own Car brings its own VIN to both.
     */
    static final String VIN = "VF1CAR0000TEST001";
    static final byte[] SK = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    static final int REFERENCE = 0x01020304;

    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final Car car;
    final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    /** The result bundles the calling app received. */
    final List<Bundle> results = new ArrayList<>();
    /** Service intents started by the app, other than BLEService's. */
    final List<Intent> others = new ArrayList<>();
    ServiceController<BLEService> controller;
    ShadowBluetoothGatt gatt;
    /** The status the phone's stack answers the next connection with (at times 133); success after it. */
    int answer = BluetoothGatt.GATT_SUCCESS;

    CarHost() {
        this(new Car(VIN, SK, new byte[]{1, 2, 3, 4}, 12000, 80, 48.85f, 2.35f));
    }

    /** With a car of the test's own, booked under its VIN with the same reference. */
    CarHost(Car car) {
        this.car = car;
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(adapter).setEnabled(true);
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_vin", car.vin);
        vehicle.put("vehicle_lockingSystem", 1);
        // The booking points at the vehicle by the row id that the provider returns as the last
        // path segment of the inserted Uri.
        long vehicleId = Long.parseLong(app.getContentResolver().insert(CarControlUris.vehicleUri, vehicle).getLastPathSegment());
        ContentValues booking = new ContentValues();
        booking.put("bookings_state", 3);
        booking.put("bookings_id_ext", REFERENCE);
        booking.put("bookings_vehicle_id", vehicleId);
        app.getContentResolver().insert(CarControlUris.bookingUri, booking);
        shadowOf(device).setName(car.vin);
        // Runs on each connectGatt, so every reconnection gets a fresh service list and a newly
        // wrapped callback.
        shadowOf(device).setGattConnectionInterceptor(connection -> {
            gatt = shadowOf(connection);
            gatt.addDiscoverableService(car.gattService());
            // The callback is wrapped before the answer is posted, so the first connection event
            // already passes through car.link.
            gatt.setGattCallback(car.link(gatt.getGattCallback()));
            // Status and shadow are copied, and answer is reset, before posting. A single failing
            // status such as 133 then hits only this attempt, and a retry that replaces gatt
            // cannot change what this answer reports.
            ShadowBluetoothGatt answering = gatt;
            int status = answer;
            answer = BluetoothGatt.GATT_SUCCESS;
            // Answers on the main looper after connectGatt has returned, not inside the call, so
            // the service sees it only when the looper runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    answering.notifyConnection(device.getAddress());
                } else {
                    answering.getGattCallback().onConnectionStateChange(connection, status, BluetoothProfile.STATE_CONNECTED);
                }
            });
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBundleExtra("resultData"));
            }
        }, new IntentFilter(SekorManager.resultBroadcastAction));
    }

    /** The calling app (or the notification) starts the service with an action; the host runs it. */
    CarHost send(String action) {
        app.startService(new Intent(app, BLEService.class).putExtra("BLE_INTENT_ACTION", action));
        // startedServices drains the queue each time, so unless a BLEService intent was left
        // undrained, the first one is the one just started.
        Intent started = startedServices().get(0);
        // Created once. Later sends hand the new intent to the same running instance, as the host
        // does.
        controller = controller == null ? Robolectric.buildService(BLEService.class, started).create()
                : controller.withIntent(started);
        controller.startCommand(0, 1);
        return this;
    }

    /** The service intents started since the last call, in order; others than BLEService's stay listed. */
    List<Intent> startedServices() {
        // The shadow gives each started intent only once, so the others are kept for webActions to
        // read later.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            others.add(next);
        }
        List<Intent> ble = new ArrayList<>();
        // ble.add always returns true, so each BLEService intent is moved, in order, from others
        // into ble.
        others.removeIf(intent -> intent.getComponent() != null
                && BLEService.class.getName().equals(intent.getComponent().getClassName()) && ble.add(intent));
        return ble;
    }

    /** The web actions (extra "action") asked of SekorWSService. */
    List<Integer> webActions() {
        startedServices();
        List<Integer> actions = new ArrayList<>();
        for (Intent intent : others) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("SekorWSService")) {
                // A missing extra reads as 0.
                actions.add(intent.getIntExtra("action", 0));
            }
        }
        return actions;
    }

    /** The car advertises to every scan under way. */
    void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            // Empty scan record: the service can match only on the device, not on advertised data.
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Connects: the service starts, scans after 2 s, finds the car and connects. */
    CarHost connect() {
        send("CONNECTION");
        // The 2 s equals the service's delay before scanning, so a scan is under way before the
        // first advertise.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The car advertises until the phone has connected to it.
        if (!await(() -> { advertise(); return result("BLE_CONNECTION") != null; })) {
            throw new AssertionError("not connected");
        }
        return this;
    }

    /** The last result of that method, or null. */
    Bundle result(String method) {
        // Searched from the end, so repeated calls of one method give the newest result.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (method.equals(results.get(i).getString("resultMethod"))) {
                return results.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper, as the host does, until the condition holds or 10 s have passed. */
    static boolean await(BooleanSupplier condition) {
        return SimServiceHost.await(condition, 10000);
    }
}
