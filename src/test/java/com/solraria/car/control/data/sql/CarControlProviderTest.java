/*
 * Exercises CarControlProvider through the application's ContentResolver under Robolectric. Plain
 * table URIs insert, query, update and delete rows. The next-booking and list-of-bookings URIs
 * filter the bookings table by state. Join URIs combine bookings with vehicles, parkings and
 * synthesis rows, and the by-state URIs take the state from their last path segment. The tests
 * expect empty tables at their start: ids count from 1, and results hold only the rows the test
 * inserted. Helpers build ContentValues from name and value pairs and flatten one column of a
 * query into a comma-separated string, so a whole result is compared in one assertEquals.
 */
package com.solraria.car.control.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CarControlProvider as the manifest registers it, reached through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class CarControlProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes column names and values in turn. An Integer value is stored as an integer and every
     * other value is cast to String, so a value of another type throws ClassCastException and an
     * odd count runs past the end of the array.
     */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) values.put((String) pairs[i], (Integer) pairs[i + 1]);
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return values;
    }

    private long insert(Uri uri, Object... pairs) {
        // parseId reads the id from the last path segment of the URI that insert returns, so this
        // helper serves only URIs whose insert gives a row URI.
        return ContentUris.parseId(resolver.insert(uri, values(pairs)));
    }

    /** The values of one column over the rows a query gives, in row order. */
    private String column(Uri uri, String column, String selection, String... args) {
        // An empty argument list is passed as null rather than as an empty array.
        Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        StringBuilder found = new StringBuilder();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow makes a missing column fail the test instead of reading index
            // -1.
            found.append(found.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        // No rows give the empty string, and two rows give "a,b".
        return found.toString();
    }

    @Test
    public void eachTableInsertsQueriesUpdatesAndDeletes() {
        // Each row holds the table URI, a text column to write, whether update is checked, and
        // whether the row URI from insert can be queried. The token table takes neither check, the
        // vehicle table has no row query, and the shared keys have no update.
        Object[][] tables = {
                {CarControlUris.bookingUri, "bookings_startParking", true, true},
                {CarControlUris.vehicleUri, "vehicle_plate", true, false},
                {CarControlUris.synthesisUri, "synthesis_operationCode", true, true},
                {CarControlUris.parkingUri, "parkings_name", true, true},
                {CarControlUris.customerInfoUri, "customerInfo_firstname", true, true},
                {CarControlUris.tokenUri, "tokens_vehicle_vin", false, false},
                {CarControlUris.keySharedUri, "sharedkeys_vehicleVIN", false, true}};
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[1];
            long id = insert(uri, column, "first");
            // The first insert into each table gets id 1, since every table starts empty.
            assertEquals(uri.toString(), 1, id);
            Uri second = resolver.insert(uri, values(column, "second"));
            assertEquals(uri.toString(), "first,second", column(uri, column, null));
            if ((Boolean) table[3]) {
                // the row's own URI, as insert gives it
                assertEquals("second", column(second, column, null));
            }
            // The placeholder is bound to "second", so only that row comes back.
            assertEquals("second", column(uri, column, column + " = ?", "second"));
            if ((Boolean) table[2]) {
                // Only the row holding "first" matches, so the count is 1 and the order stays
                // "changed,second".
                assertEquals(1, resolver.update(uri, values(column, "changed"), column + " = ?", new String[] {"first"}));
                assertEquals("changed,second", column(uri, column, null));
            }
            assertEquals(1, resolver.delete(uri, column + " = ?", new String[] {"second"}));
            // A null selection deletes every remaining row, which here is just the changed one.
            assertEquals(1, resolver.delete(uri, null, null));
            assertEquals("", column(uri, column, null));
        }
    }

    @Test
    public void nextAndListOfBookingsKeepTheirStates() {
        // Inserts through next_booking and list_of_bookings land in the bookings table with ids 1,
        // 2 and 3, as the full listing below shows in insert order.
        insert(CarControlUris.nextBookingUri, "bookings_state", 3, "bookings_id_ext_client", "started");
        insert(CarControlUris.listOfBookingsUri, "bookings_state", 0, "bookings_id_ext_client", "listed");
        insert(CarControlUris.bookingUri, "bookings_state", 6, "bookings_id_ext_client", "ended");

        assertEquals("started,listed,ended", column(CarControlUris.bookingUri, "bookings_id_ext_client", null));
        // next_booking and list_of_bookings ignore the caller's selection: states 1 to 5, state 0
        assertEquals("started", column(CarControlUris.nextBookingUri, "bookings_id_ext_client", "_id = ?", "2"));
        assertEquals("listed", column(CarControlUris.listOfBookingsUri, "bookings_id_ext_client", null));

        // An update through next_booking does apply the caller's selection, and changes only the
        // "started" row to state 4.
        assertEquals(1, resolver.update(CarControlUris.nextBookingUri, values("bookings_state", 4),
                "bookings_id_ext_client = ?", new String[] {"started"}));
        assertEquals("4", column(CarControlUris.bookingUri, "bookings_state", "bookings_id_ext_client = ?", "started"));
        // The delete through list_of_bookings removes the state 0 row, leaving rows 1 and 3.
        assertEquals(1, resolver.delete(CarControlUris.listOfBookingsUri, "bookings_state = ?", new String[] {"0"}));
        assertEquals("started,ended", column(CarControlUris.bookingUri, "bookings_id_ext_client", null));
    }

    @Test
    public void joinUrisCombineBookingVehicleParkingAndSynthesis() {
        // Vehicle 1 gets two bookings, state 3 at Gare and state 0 at Nowhere. Vehicle 2 gets
        // none, and only vehicle 1 has a synthesis row.
        long vehicle = insert(CarControlUris.vehicleUri, "vehicle_plate", "AB-123-CD");
        insert(CarControlUris.vehicleUri, "vehicle_plate", "EF-456-GH");
        insert(CarControlUris.parkingUri, "parkings_name", "Gare");
        insert(CarControlUris.bookingUri, "bookings_state", 3, "bookings_startParking", "Gare",
                "bookings_vehicle_id", (int) vehicle);
        insert(CarControlUris.bookingUri, "bookings_state", 0, "bookings_startParking", "Nowhere",
                "bookings_vehicle_id", (int) vehicle);
        insert(CarControlUris.synthesisUri, "synthesis_vehicle_id", (int) vehicle, "synthesis_mileageCurrent", 1200);

        // Each booking is joined to its vehicle, so vehicle 1's plate appears twice and vehicle 2,
        // which has no booking, does not appear at all.
        assertEquals("AB-123-CD,AB-123-CD", column(CarControlUris.bookingVehicleUri, "vehicle_plate", null));
        // Of the two bookings, only the state 3 one, id 1, is a next booking.
        assertEquals("1", column(CarControlUris.nextBookingVehicleUri, "bookings_id", null));
        // The single synthesis row of vehicle 1 joins to both of its bookings.
        assertEquals("1200,1200", column(CarControlUris.bookingVehicleSynthesisUri, "synthesis_mileageCurrent", null));
        assertEquals("Gare", column(CarControlUris.bookingParkingVehicleUri, "parkings_name", null));
        assertEquals("1", column(CarControlUris.synthesisVehicleUri, "vehicle_id", null));
        assertEquals("AB-123-CD", column(CarControlUris.synthesisVehicleUri, "vehicle_plate", null));

        for (Uri uri : new Uri[] {CarControlUris.bookingVehicleByStateUri, CarControlUris.bookingVehicleSynthesisByStateUri}) {
            // The appended segment is the state: state 0 gives booking 2 and state 3 gives booking
            // 1.
            assertEquals(uri.toString(), "2", column(Uri.withAppendedPath(uri, "0"), "bookings_id", null));
            assertEquals(uri.toString(), "1", column(Uri.withAppendedPath(uri, "3"), "bookings_id", null));
        }
        // the booking at "Nowhere" has no parking row, so the parking join drops it
        Uri parkingByState = CarControlUris.bookingParkingVehicleByStateUri;
        assertEquals("1", column(Uri.withAppendedPath(parkingByState, "3"), "bookings_id", null));
        assertEquals("", column(Uri.withAppendedPath(parkingByState, "0"), "bookings_id", null));
    }

    @Test
    public void stateFiltersBindTheirStatesBeforeTheCallersSelection() {
        long first = insert(CarControlUris.vehicleUri, "vehicle_plate", "AB-123-CD");
        long second = insert(CarControlUris.vehicleUri, "vehicle_plate", "EF-456-GH");
        insert(CarControlUris.parkingUri, "parkings_name", "Gare");
        // Bookings get ids 1 to 4. Vehicle 1 has states 0 and 2 at Gare, and vehicle 2 has states
        // 0 and 3 with no parking.
        insert(CarControlUris.bookingUri, "bookings_state", 0, "bookings_startParking", "Gare", "bookings_vehicle_id", (int) first);
        insert(CarControlUris.bookingUri, "bookings_state", 2, "bookings_startParking", "Gare", "bookings_vehicle_id", (int) first);
        insert(CarControlUris.bookingUri, "bookings_state", 0, "bookings_vehicle_id", (int) second);
        insert(CarControlUris.bookingUri, "bookings_state", 3, "bookings_vehicle_id", (int) second);

        Uri vehicleByState = CarControlUris.bookingVehicleByStateUri;
        // Booking 3 is the only state 0 booking on the EF plate; bound in the other order, the
        // state would be compared with the plate and nothing would match.
        assertEquals("3", column(Uri.withAppendedPath(vehicleByState, "0"), "bookings_id", "vehicle_plate = ?", "EF-456-GH"));
        // If the caller's argument were bound first, the query would ask for state 1 on vehicle 2
        // and find nothing; the right order gives booking 2.
        assertEquals("2", column(Uri.withAppendedPath(vehicleByState, "2"), "bookings_id", "bookings_vehicle_id = ?", "1"));
        assertEquals("2", column(Uri.withAppendedPath(CarControlUris.bookingParkingByStateUri, "2"), "bookings_id",
                "parkings_name = ?", "Gare"));
        // Booking 4, in state 3, is vehicle 2's next booking, because booking 3 is in state 0.
        assertEquals("4", column(CarControlUris.nextBookingVehicleUri, "bookings_id", "vehicle_plate = ?", "EF-456-GH"));
    }

    @Test
    public void unknownUrisAndUnhandledActions() {
        // No path that the provider matches.
        Uri unknown = Uri.parse("content://" + CarControlUris.authority + "/nothing");
        // query, update and getType refuse a URI they don't know; insert and delete do nothing
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A join URI has no MIME type, so getType throws just as it does for an unknown URI.
            resolver.getType(CarControlUris.bookingVehicleUri);
            fail("getType");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.update(unknown, values("sharedkeys_ownerName", "x"), null, null);
            fail("update");
        } catch (IllegalArgumentException expected) {
        }
        // Insert returns null rather than a row URI, which is why the insert helper is not used
        // here.
        assertNull(resolver.insert(unknown, values("bookings_state", 1)));
        assertEquals(0, resolver.delete(unknown, null, null));
        // Plain tables report a cursor.dir type.
        assertEquals("vnd.android.cursor.dir/vnd.continental.booking", resolver.getType(CarControlUris.bookingUri));
        assertTrue(resolver.getType(CarControlUris.tokenUri).endsWith("token"));
    }
}
