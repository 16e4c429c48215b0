/*
 * Sends numbered actions to SekorWSService as a calling app does and checks three things: the
 * result code and bundle, the rows in the content provider, and the booking server's JSON state.
 * Before each test, setUp reloads the server from booking-server.json, connects the network and
 * registers the provider. send builds the intent from name and value pairs and blocks until an
 * answer arrives or WAIT runs out. ok also requires code 1 and resultCode OK. localBooking and
 * setState write bookings the way the car link leaves them, so a test can check how an action
 * reconciles local rows with the server.
 */
package com.solraria.car.control;

import static com.solraria.car.control.WebServiceHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solraria.car.control.data.sql.CarControlUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each action sent to SekorWSService as a calling app sends it, against the booking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SekorWSServiceTest {
    private static final long WAIT = 10000;

    @Before
    public void setUp() throws Exception {
        WebServiceHost.setUp();
    }

    /**
     * Extras come in name and value pairs. A Boolean or Integer value keeps its type and anything
     * else is cast to String; an odd count runs past the end of the array.
     */
    private static WebServiceHost send(int action, Object... extras) {
        WebServiceHost host = new WebServiceHost();
        Intent intent = host.intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra(name, (boolean) extras[i + 1]);
            } else if (extras[i + 1] instanceof Integer) {
                intent.putExtra(name, (int) extras[i + 1]);
            } else {
                intent.putExtra(name, (String) extras[i + 1]);
            }
        }
        // When nothing answers within WAIT, the returned host's code is still null.
        return host.send(intent, WAIT);
    }

    private static WebServiceHost ok(int action, Object... extras) {
        WebServiceHost host = send(action, extras);
        // Code 1 together with resultCode OK is how every successful action answers here.
        assertEquals(Integer.valueOf(1), host.code);
        assertEquals("OK", host.data.getString("resultCode"));
        return host;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Selects bookings by the client-side external id, such as B-1.
     */
    private static List<ContentValues> bookings(String id) {
        return rows(CarControlUris.bookingUri, "bookings_id_ext_client = ?", id);
    }

    /**
     * Scans the server's bookings in order; returns null when no booking has that id.
     */
    private static JsonObject serverBooking(String id) {
        for (JsonElement booking : WebServiceHost.server().state().getAsJsonArray("bookings")) {
            if (booking.getAsJsonObject().get("idBookingExt").getAsString().equals(id)) {
                return booking.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray serverList(String name) {
        return WebServiceHost.server().state().getAsJsonArray(name);
    }

    /** A booking stored on the phone, as the car link leaves it, with its vehicle. */
    private static void localBooking(String id, int state) {
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_vin", "VIN0002");
        vehicle.put("vehicle_gpsLat", "48.85");
        vehicle.put("vehicle_gpsLong", 2.35);
        ContentValues booking = new ContentValues();
        booking.put("bookings_id_ext_client", id);
        booking.put("bookings_state", state);
        booking.put("bookings_enddate", "2998-06-02T08:00:00+0000");
        booking.put("bookings_vehicle_id", ContentUris.parseId(resolver().insert(CarControlUris.vehicleUri, vehicle)));
        resolver().insert(CarControlUris.bookingUri, booking);
    }

    private static void setState(String id, int state) {
        ContentValues values = new ContentValues();
        values.put("bookings_state", state);
        resolver().update(CarControlUris.bookingUri, values, "bookings_id_ext_client = ?", new String[]{id});
    }

    @Test
    public void bookingFromNextBookingsToEnd() {
        // Action 1 with tostart true answers as DO_GET_NEXT_BOOKING. After the call with tostart
        // false, local B-1 is in state 1 and B-2 in state 0.
        assertEquals("DO_GET_NEXT_BOOKING", ok(1, "tostart", true).data.getString("resultMethod"));
        ok(1, "tostart", false);
        assertEquals(Integer.valueOf(1), bookings("B-1").get(0).getAsInteger("bookings_state"));
        assertEquals(Integer.valueOf(0), bookings("B-2").get(0).getAsInteger("bookings_state"));

        // Starting B-1 returns idBooking 1 and the server's key for it, records dlkeyAuthorization
        // on the server and moves the local booking to state 3.
        WebServiceHost start = ok(2, "idBookingExt", "B-1", "dlkeyAuthorization", "auth-1");
        assertEquals(1, start.data.getInt("idBooking"));
        assertEquals(serverBooking("B-1").get("key").getAsString(), start.data.getString("key"));
        assertEquals("auth-1", serverBooking("B-1").get("dlkeyAuthorization").getAsString());
        assertEquals(Integer.valueOf(3), bookings("B-1").get(0).getAsInteger("bookings_state"));

        // Action 13 takes the external id under idBooking. It returns a new key, different from
        // the one given at start and equal to the server's current key.
        WebServiceHost update = ok(13, "idBooking", "B-1", "dlkeyAuthorization", "auth-1");
        assertNotEquals(start.data.getString("key"), update.data.getString("key"));
        assertEquals(serverBooking("B-1").get("key").getAsString(), update.data.getString("key"));

        // Action 23 stores a single token, for VIN0001.
        ok(23);
        List<ContentValues> tokens = rows(CarControlUris.tokenUri, null);
        assertEquals(1, tokens.size());
        assertEquals("VIN0001", tokens.get(0).getAsString("tokens_vehicle_vin"));

        // Action 11 stores one visual report in state 2.
        ok(11);
        List<ContentValues> visualReports = rows(CarControlUris.visualReportUri, "visualReports_state = ?", "2");
        assertEquals(1, visualReports.size());
        assertEquals("Scratch on the front bumper", visualReports.get(0).getAsString("visualReports_pictureRemarks"));

        // The local state 2 and position details must be set before action 22, which copies
        // positionDetails to the server and marks endAsked.
        setState("B-1", 2);
        ContentValues position = new ContentValues();
        position.put("bookings_position_details", "Level -1, bay 12");
        resolver().update(CarControlUris.bookingUri, position, "bookings_id_ext_client = ?", new String[]{"B-1"});
        ok(22);
        assertTrue(serverBooking("B-1").get("endAsked").getAsBoolean());
        assertEquals("Level -1, bay 12", serverBooking("B-1").get("positionDetails").getAsString());
        // Action 3 closes the booking on the server and removes the local booking and every token.
        ok(3);
        assertTrue(serverBooking("B-1").get("closed").getAsBoolean());
        assertTrue(bookings("B-1").isEmpty());
        assertTrue(rows(CarControlUris.tokenUri, null).isEmpty());
    }

    @Test
    public void newBookingThenDelete() {
        // Action 7 creates B-3 on the server only; the local row appears once action 1 with
        // tostart false fetches it.
        ok(7, "vin", "VIN0003", "startTime", "2998-07-01T08:00:00+0000", "endTime", "2998-07-02T08:00:00+0000",
                "startParking", "Harbour");
        assertEquals("VIN0003", serverBooking("B-3").get("vin").getAsString());
        ok(1, "tostart", false);
        assertEquals(1, bookings("B-3").size());

        // Deleting B-3 flags it on the server and removes the local booking and its vehicle. A
        // second delete answers 502.
        ok(10, "idBookingExt", "B-3");
        assertTrue(serverBooking("B-3").get("deleted").getAsBoolean());
        assertTrue(bookings("B-3").isEmpty());
        assertTrue(rows(CarControlUris.vehicleUri, "vehicle_vin = ?", "VIN0003").isEmpty());
        assertEquals(Integer.valueOf(502), send(10, "idBookingExt", "B-3").code);
    }

    @Test
    public void synthesisCarReportAndVisualReportsAreSent() {
        ContentValues synthesis = new ContentValues();
        synthesis.put("synthesis_state", 1);
        synthesis.put("synthesis_mileageCurrent", 1234);
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_vin", "VIN0001");
        synthesis.put("synthesis_vehicle_id", ContentUris.parseId(resolver().insert(CarControlUris.vehicleUri, vehicle)));
        resolver().insert(CarControlUris.synthesisUri, synthesis);
        // Action 4 sends the synthesis in state 1 and moves the row to state 2.
        ok(4);
        assertEquals(Integer.valueOf(2), rows(CarControlUris.synthesisUri, null).get(0).getAsInteger("synthesis_state"));
        assertEquals(1234, serverList("synthesis").get(0).getAsJsonObject().get("mileageCurrent").getAsInt());

        ContentValues report = new ContentValues();
        report.put("reports_state", 1);
        report.put("reports_id_booking", 1);
        report.put("reports_carVin", "VIN0001");
        report.put("reports_Front_glass_broken", 1);
        resolver().insert(CarControlUris.reportUri, report);
        // Action 5 deletes the sent report. Its flag set to 1 arrives as the string true, and a
        // flag not set is left out entirely.
        ok(5);
        assertTrue(rows(CarControlUris.reportUri, null).isEmpty());
        JsonObject sent = serverList("reports").get(0).getAsJsonObject();
        assertEquals("VIN0001", sent.get("vin").getAsString());
        assertEquals("true", sent.get("Front_glass_broken").getAsString());
        assertNull(sent.get("Back_glass_broken"));

        ContentValues visual = new ContentValues();
        visual.put("visualReports_state", 1);
        visual.put("visualReports_carVin", "VIN0002");
        visual.put("visualReports_pictureRemarks", "Clean");
        resolver().insert(CarControlUris.visualReportUri, visual);
        // The visual report is removed locally and appended at index 2 of the server list, after
        // the entries already there.
        ok(12);
        assertTrue(rows(CarControlUris.visualReportUri, null).isEmpty());
        assertEquals("Clean", serverList("visualStateCars").get(2).getAsJsonObject().get("pictureRemarks").getAsString());
    }

    @Test
    public void parkingsVehiclesCustomerKeysAndUser() {
        // Action 9 stores two parkings.
        ok(9);
        assertEquals(2, rows(CarControlUris.parkingUri, null).size());

        // Action 20 searches around a position and range for a time window; only VIN0003 is stored
        // with vehicle_state 1.
        ok(20, "gpsLat", "48.844", "gpsLong", "2.374", "range", "1000",
                "startTime", "2998-06-01T09:00:00+0000", "endTime", "2998-06-01T10:00:00+0000");
        List<ContentValues> free = rows(CarControlUris.vehicleUri, "vehicle_state = ?", "1");
        assertEquals(1, free.size());
        assertEquals("VIN0003", free.get(0).getAsString("vehicle_vin"));

        ok(19);
        assertEquals("Ada", rows(CarControlUris.customerInfoUri, null).get(0).getAsString("customerInfo_firstname"));

        // Action 17 returns the temporary key and stores a shared key for VIN0003, whose vehicle
        // row ends in state 4.
        assertEquals("a1b2c3d4e5f60718293a4b5c6d7e8f90", ok(17).data.getBundle("oneTempKey").getString("tempKey"));
        assertEquals("Bob Durand", rows(CarControlUris.keySharedUri, null).get(0).getAsString("sharedkeys_ownerName"));
        assertEquals("VIN0003", rows(CarControlUris.keySharedUri, null).get(0).getAsString("sharedkeys_vehicleVIN"));
        assertEquals(1, rows(CarControlUris.vehicleUri, "vehicle_state = ? AND vehicle_vin = ?", "4", "VIN0003").size());
        // Action 24 answers as DO_GET_JOCKEY_KEYS and adds a second shared key, for VIN0002.
        WebServiceHost jockey = ok(24);
        assertEquals("DO_GET_JOCKEY_KEYS", jockey.data.getString("resultMethod"));
        assertEquals("0918273645afbecd0918273645afbecd", jockey.data.getBundle("oneTempKey").getString("tempKey"));
        assertEquals(2, rows(CarControlUris.keySharedUri, null).size());
        assertEquals("VIN0002", rows(CarControlUris.keySharedUri, "sharedkeys_ownerName = ?", "Fleet Desk").get(0)
                .getAsString("sharedkeys_vehicleVIN"));

        // Sharing (action 16) needs the booking key as authorization: bad gets 903, while the key
        // from action 2 succeeds. The int mileageLimit 80 is stored on the server as the string
        // 80.
        String key = ok(2, "idBookingExt", "B-1").data.getString("key");
        assertEquals(Integer.valueOf(903), send(16, "phoneNumber", "+33600000002", "authorization", "bad").code);
        ok(16, "phoneNumber", "+33600000002", "authorization", key, "mileageLimit", 80);
        JsonObject shared = serverList("sharedKeys").get(2).getAsJsonObject();
        assertEquals("+33600000002", shared.get("phoneNumber").getAsString());
        assertEquals("80", shared.get("mileageLimit").getAsString());

        // Action 25 registers a new user; the wrong password for an existing user gets 121.
        ok(25, "username", "carol", "password", "pw", "gcm_regid", "reg-1");
        assertEquals("carol", serverList("users").get(2).getAsJsonObject().get("username").getAsString());
        assertEquals(Integer.valueOf(121), send(25, "username", "ada", "password", "wrong").code);

        // Action 15 answers 905 until action 14 has uploaded a user key. After that it returns a
        // 256-character modulus and the exponent 10001.
        assertEquals(Integer.valueOf(905), send(15).code);
        ok(14, "modulusKey", "c0ffee", "exponentKey", "010001");
        assertEquals("c0ffee", serverList("userPublicKeys").get(0).getAsJsonObject().get("modulus").getAsString());
        WebServiceHost serverKey = ok(15);
        assertEquals(256, serverKey.data.getString("modulusServerKey").length());
        assertEquals("10001", serverKey.data.getString("exponentServerKey"));
    }

    @Test
    public void serverErrorCodesRunTheStartBranches() {
        serverList("vehicles").get(1).getAsJsonObject().addProperty("disabled", true);
        // Disabling the seed's second vehicle makes starting B-2 answer 303.
        assertEquals(Integer.valueOf(303), send(2, "idBookingExt", "B-2").code);

        // B-9 exists only locally, so starting it gets 403 NO_BOOKING_TO_START and removes the
        // local row.
        localBooking("B-9", 1);
        WebServiceHost unknown = send(2, "idBookingExt", "B-9");
        assertEquals(Integer.valueOf(403), unknown.code);
        assertEquals("NO_BOOKING_TO_START", unknown.data.getString("resultCode"));
        assertTrue(bookings("B-9").isEmpty());

        ok(2, "idBookingExt", "B-1");
        // Starting B-1 again gets 401, yet the local row ends in state 4 with an action date.
        assertEquals(Integer.valueOf(401), send(2, "idBookingExt", "B-1").code);
        ContentValues started = bookings("B-1").get(0);
        assertEquals(Integer.valueOf(4), started.getAsInteger("bookings_state"));
        assertNotNull(started.getAsString("bookings_actiondate"));
    }

    @Test
    public void failedNextBookingsEndAndAskForEnd() {
        ok(1, "tostart", true);
        ok(2, "idBookingExt", "B-1");
        localBooking("B-7", 1);
        // With B-1 started, asking for the next booking gets NO_NEXT_BOOKING. The state-1 local
        // B-7 is removed while started B-1 is kept.
        WebServiceHost none = send(1, "tostart", true);
        assertEquals("NO_NEXT_BOOKING", none.data.getString("resultCode"));
        assertTrue(bookings("B-7").isEmpty());
        assertEquals(1, bookings("B-1").size());

        // Ending with a local B-2 in state 2 gets 501 and removes B-2 and its vehicle. The next
        // end answers 1.
        localBooking("B-2", 2);
        assertEquals(Integer.valueOf(501), send(3).code);
        assertTrue(bookings("B-2").isEmpty());
        assertTrue(rows(CarControlUris.vehicleUri, "vehicle_vin = ?", "VIN0002").isEmpty());
        assertEquals(Integer.valueOf(1), send(3).code);

        ContentValues parking = new ContentValues();
        parking.put("bookings_endParking", "Nowhere");
        parking.put("bookings_state", 2);
        resolver().update(CarControlUris.bookingUri, parking, "bookings_id_ext_client = ?", new String[]{"B-1"});
        // An unknown end parking gets 601 with a customer message, and the local booking goes back
        // from state 2 to state 3.
        WebServiceHost ask = send(22);
        assertEquals(Integer.valueOf(601), ask.code);
        assertEquals("Parking not found", ask.data.getString("customerMessage"));
        assertEquals(Integer.valueOf(3), bookings("B-1").get(0).getAsInteger("bookings_state"));
    }

    @Test
    public void httpStatusNoNetworkAndUnknownAction() {
        // Sharing without a phoneNumber gets 101 WRONG_REQUEST_PARAMETERS.
        WebServiceHost badRequest = send(16, "authorization", "key");
        assertEquals(Integer.valueOf(101), badRequest.code);
        assertEquals("WRONG_REQUEST_PARAMETERS", badRequest.data.getString("resultCode"));

        // Action 6 gets 999. Action 99 gets no answer within 1000 ms, so its code stays null.
        assertEquals(Integer.valueOf(999), send(6).code);
        WebServiceHost unknown = new WebServiceHost();
        assertNull(unknown.send(unknown.intent(99), 1000).code);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, action 9 gets code 2 NO_CONNECTION and stores no parking.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebServiceHost offline = send(9);
        assertEquals(Integer.valueOf(2), offline.code);
        assertEquals("NO_CONNECTION", offline.data.getString("resultCode"));
        assertTrue(rows(CarControlUris.parkingUri, null).isEmpty());
    }
}
