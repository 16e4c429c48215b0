/*
 * Runs BLEService under Robolectric through CarHost. A test connects, sends an action by name,
 * then polls with CarHost.await until host.result holds the Bundle for a result key. It then
 * checks the car's lock state, the notification, the shared preferences and the provider tables.
 * Lock and unlock spend token rows on a phone without NFC and go through the SIM service intents
 * on a phone with NFC host card emulation. Results that come later are always polled for rather
 * than read straight after send.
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
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.solraria.ContiSIMService.SimServiceHost;
import com.solraria.ContiSIMService.service.ContiSIMService;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.sql.CarControlUris;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import car.Car;
import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

/** BLEService and its GATT side against the car stand-in, as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

    private static Notification notification(CarHost host) {
        // The shadow NotificationManager gives the notification posted under id 2846, or null
        // before it is posted.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2846);
    }

    @Test
    public void connectsToTheBookedCar() {
        CarHost host = new CarHost().connect();
        assertEquals("OK", host.result("BLE_CONNECTION").getString("resultCode"));
        // The service is already in the foreground with a notification once the connection result
        // is in.
        assertNotNull(shadowOf(host.controller.get()).getLastForegroundNotification());
        // the task that broadcast the connection shows the notification next
        assertTrue(CarHost.await(() -> notification(host) != null && notification(host).actions != null));
        Notification shown = notification(host);
        // The connected notification offers two actions, with "Lock" first.
        assertEquals(2, shown.actions.length);
        assertEquals("Lock", shown.actions[0].title.toString());
    }

    private static String text(CarHost host) {
        return notification(host).extras.getString(Notification.EXTRA_TEXT);
    }

    private static void addTokens(CarHost host, int pairs) {
        for (int i = 0; i < pairs; i++) {
            ContentValues token = new ContentValues();
            // Each part is 32 hex characters; for i = 0 the first is "aa" followed by 29 zeros and
            // a 1.
            token.put("tokens_token_part_1", String.format("aa%030x", i + 1));
            token.put("tokens_token_part_2", String.format("bb%030x", i + 1));
            // One token row holds both parts of a pair.
            host.app.getContentResolver().insert(CarControlUris.tokenUri, token);
        }
    }

    private static int count(CarHost host, android.net.Uri uri) {
        // try-with-resources closes the cursor after the count.
        try (Cursor cursor = host.app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void locksAndUnlocksWithTokensOnAPhoneWithoutNfc() {
        CarHost host = new CarHost().connect();
        addTokens(host, 2);
        // Without NFC, the unlock uses the stored token rows.
        host.send("UNLOCK");
        assertTrue(CarHost.await(() -> host.result("DO_GET_EVENT_BYTE") != null));
        // The car answers the unlock with event byte 0x2A and is left unlocked.
        assertEquals(0x2A, host.result("DO_GET_EVENT_BYTE").getByte("eventByte"));
        assertFalse(host.car.isLocked());
        // The default of 0 in getInt means that the 2 was really written.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("vehicleDoorsState", 0));
        // Clearing the results makes the next await wait for the lock's own event byte rather than
        // find the unlock's.
        host.results.clear();
        host.send("LOCK");
        assertTrue(CarHost.await(() -> host.result("DO_GET_EVENT_BYTE") != null));
        assertTrue(host.car.isLocked());
        // Both token rows are used up after the two actions.
        assertEquals(0, count(host, CarControlUris.tokenUri));
        // Each of the two actions reported one web action, 23.
        assertEquals(java.util.Arrays.asList(23, 23), host.webActions());
    }

    private static double gpsLong(CarHost host) {
        try (Cursor vehicle = host.app.getContentResolver().query(CarControlUris.vehicleUri, null, null, null, null)) {
            vehicle.moveToFirst();
            // Longitude of the first vehicle row.
            return vehicle.getDouble(vehicle.getColumnIndex("vehicle_gpsLong"));
        }
    }

    @Test
    public void unlocksWithTheHceCardletOnAnNfcPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The keystore provider is registered before any keys are made.
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        SimServiceHost.grantAccess();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        KeyPair server = rsa.generateKeyPair();
        // The server key pair and the phone's public key let offer build the key string, which
        // command 218 delivers with a result code of 1.
        RSAPublicKey phone = SimServiceHost.readUuidAndProvisionServer(server);
        SimServiceHost key = new SimServiceHost();
        String offered = SimServiceHost.offer(CarHost.SK, phone, server);
        assertEquals(Integer.valueOf(1), key.send(key.commandIntent(218).putExtra("keycar", offered), 10000).code);
        // commit writes the NFC flag at once, so it is stored before the connection below.
        app.getSharedPreferences("SekorManager", Context.MODE_PRIVATE).edit().putBoolean("pref_device_support_nfc", true).commit();

        CarHost host = new CarHost().connect();
        host.send("UNLOCK");
        // GET_RND, the car's random, then the SIM's answer (command 4), run by the host
        assertTrue(CarHost.await(() -> !sim(host).isEmpty()));
        // The first SIM service intent carries command 4.
        assertEquals(4, sim(host).get(0).getIntExtra("command", 0));
        // The SIM intent is run here in ContiSIMService, and the event byte is awaited only after
        // that.
        SimServiceHost.run(ContiSIMService.class, sim(host).get(0));
        assertTrue(CarHost.await(() -> host.result("DO_GET_EVENT_BYTE") != null));
        assertEquals(0x2A, host.result("DO_GET_EVENT_BYTE").getByte("eventByte"));
        assertFalse(host.car.isLocked());
    }

    private static List<Intent> sim(CarHost host) {
        host.startedServices();
        // The list is copied so that removeIf leaves host.others as it was; startedServices is
        // called before it is read.
        List<Intent> sim = new ArrayList<>(host.others);
        // Keeps only intents with the SIM service action.
        sim.removeIf(intent -> !"com.solraria.services.SIMService".equals(intent.getAction()));
        return sim;
    }

    @Test
    public void aPhoneWithoutBluetoothIsToldItIsOff() {
        CarHost host = new CarHost();
        // Bluetooth is marked unsupported and no connect is made, so the CONNECTION action ends
        // with the disabled message in the foreground notification.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.send("CONNECTION");
        Notification shown = shadowOf(host.controller.get()).getLastForegroundNotification();
        assertEquals(host.app.getString(StringIds.bluetoothDisabledMessage), shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aConnectionAnsweredWith133IsMadeAgainAndThatOneIsClosedOnDisconnection() {
        CarHost host = new CarHost();
        // The first connection is answered with 133; after the repeated attempt, the gatt that the
        // host holds is the one checked as closed.
        host.answer = 133;
        host.connect().send("DISCONNECTION");
        assertTrue(CarHost.await(() -> host.result("BLE_DISCONNECTION") != null));
        assertTrue(host.gatt.isClosed());
    }

    /** The second car sends its synthesis in two parts. */
    @Test
    public void readsAndStoresTheVehicleDataOfEachCar() {
        // Each car gets its own VIN, key, mileage and battery pair, and position.
        String[] vins = {"VF1CAR0000TEST002", "VF1CAR0000TEST003"};
        byte[][] keys = {new byte[16], CarHost.SK};
        int[][] data = {{64321, 35}, {870, 100}};
        float[][] positions = {{43.3f, 5.37f}, {-33.87f, 151.21f}};
        for (int i = 0; i < vins.length; i++) {
            CarHost host = new CarHost(new Car(vins[i], keys[i], new byte[]{1, 2, 3, 4},
                    data[i][0], data[i][1], positions[i][0], positions[i][1]).inTwoParts(i == 1)).connect();
            host.send("GET_VEHICLE_DATA");
            // The wait covers web action 4, exactly one synthesis row and the result, which may
            // arrive in any order.
            assertTrue(CarHost.await(() -> host.webActions().contains(4) && count(host, CarControlUris.synthesisUri) == 1
                    && host.result("DO_GET_EVENTBYTE_AND_SYNTHESIS") != null));
            byte[] frame = host.result("DO_GET_EVENTBYTE_AND_SYNTHESIS").getByteArray("synthesis");
            // Bytes 1 to 3 hold the mileage big-endian: 64321 is 0x00FB41, read back as 0x00 << 16
            // | 0xFB << 8 | 0x41.
            assertEquals(data[i][0], (frame[1] & 0xff) << 16 | (frame[2] & 0xff) << 8 | frame[3] & 0xff);
            // frame[4] is a signed byte, which holds 35 and 100 unchanged.
            assertEquals(data[i][1], frame[4]);
            try (Cursor synthesis = host.app.getContentResolver().query(CarControlUris.synthesisUri, null, null, null, null)) {
                assertTrue(synthesis.moveToFirst());
                assertEquals(1, synthesis.getInt(synthesis.getColumnIndex("synthesis_state")));
                String[] columns = {"synthesis_mileageCurrent", "synthesis_mileageStart", "synthesis_batteryCurrent", "synthesis_batteryStart"};
                for (int c = 0; c < columns.length; c++) {
                    // c / 2 maps the two mileage columns to data[i][0] and the two battery columns
                    // to data[i][1], so the start values equal the current ones.
                    assertEquals(columns[c], data[i][c / 2], synthesis.getInt(synthesis.getColumnIndex(columns[c])));
                }
                // The tolerance covers float positions read back as doubles.
                assertEquals(positions[i][0], synthesis.getDouble(synthesis.getColumnIndex("synthesis_gpsLat")), 0.001);
                assertEquals(positions[i][1], synthesis.getDouble(synthesis.getColumnIndex("synthesis_gpsLong")), 0.001);
            }
            // The vehicle row takes its longitude from the synthesis.
            assertEquals(positions[i][1], gpsLong(host), 0.001);
            for (android.net.Uri table : new android.net.Uri[] {CarControlUris.bookingUri, CarControlUris.vehicleUri, CarControlUris.synthesisUri}) {
                // Clearing the tables lets the second car's wait see exactly one synthesis row.
                host.app.getContentResolver().delete(table, null, null);
            }
        }
    }

    @Test
    public void eventOfAnUnavailableOperationReadsVehicleDataInstead() {
        CarHost host = new CarHost().connect();
        addTokens(host, 1);
        // With one token, PASE_AUTHENT is answered under the vehicle-data result with event byte
        // 0x59, and no plain event-byte result is given.
        host.send("PASE_AUTHENT");
        assertTrue(CarHost.await(() -> host.result("DO_GET_EVENTBYTE_AND_SYNTHESIS") != null));
        assertEquals(0x59, host.result("DO_GET_EVENTBYTE_AND_SYNTHESIS").getByte("eventByte"));
        assertNull(host.result("DO_GET_EVENT_BYTE"));
    }

    @Test
    public void disconnects() {
        CarHost host = new CarHost().connect();
        host.send("DISCONNECTION");
        assertTrue(CarHost.await(() -> host.result("BLE_DISCONNECTION") != null));
        assertTrue(host.gatt.isClosed());
        // The default of true means that false must have been stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("isConnectedToVehicle", true));
    }

    @Test
    public void threeUnansweredActionsReportAnOperationIssue() {
        CarHost host = new CarHost().connect();
        // No tokens: no action reaches the car, so none is answered.
        for (String action : new String[]{"LOCK", "UNLOCK", "LOCK"}) {
            host.send(action);
        }
        // Checked straight after the third send: there is no operation result yet.
        assertNull(host.result("BLE_OPERATION"));
        host.send("UNLOCK");
        // The fourth unanswered action brings the BLE_OPERATION_ISSUE result.
        assertTrue(CarHost.await(() -> host.result("BLE_OPERATION") != null));
        assertEquals("BLE_OPERATION_ISSUE", host.result("BLE_OPERATION").getString("resultCode"));
    }

    @Test
    public void bluetoothOffAndOnUpdateTheNotification() {
        CarHost host = new CarHost().connect();
        // The shadow adapter's state is set to match each state broadcast before it is sent.
        shadowOf(host.adapter).setEnabled(false);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(CarHost.await(() -> host.result("BLE_DISCONNECTION") != null));
        assertTrue(CarHost.await(() -> "Bluetooth is off".equals(text(host))));
        shadowOf(host.adapter).setEnabled(true);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(CarHost.await(() -> "Connecting to the car".equals(text(host))));
    }

    @Test
    public void proximityFromGpsStartsAScanAndAwayStopsIt() {
        // Starts disconnected, with no scan running.
        CarHost host = new CarHost().send("DISCONNECTION");
        assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        Intent gps = new Intent("com.solraria.car.control.api.prox.BROADCAST");
        // The same intent is reused, and putExtra replaces the keyGPSAction value each time.
        host.app.sendBroadcast(gps.putExtra("keyGPSAction", "PROXIMITY"));
        // idleMainLooper runs the receiver before the scan callbacks are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        host.app.sendBroadcast(gps.putExtra("keyGPSAction", "AWAY"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        host.app.sendBroadcast(gps.putExtra("keyGPSAction", "PROXIMITY"));
        ShadowLooper.idleMainLooper();
        // With the scan running again, the car's advertisement leads to a connection.
        host.advertise();
        assertTrue(CarHost.await(() -> host.result("BLE_CONNECTION") != null));
    }
}
