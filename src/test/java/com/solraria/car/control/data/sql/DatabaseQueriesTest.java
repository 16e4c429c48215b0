/*
 * Checks DatabaseQueries, which maps a table key such as "vehicle", "next_bookings" or "tokens" to
 * provider rows where it stores, updates, reads and deletes the library's database objects. Insert
 * returns the new row id, or 0 for an unknown key. Update returns the number of changed rows and
 * throws ReturnCodeException when the key is unknown or no row matches. Booking and visual-state
 * queries throw their own exceptions when nothing is found. The objects fill themselves from a
 * cursor with populateObjectWithCursor, including join cursors whose id columns carry the table
 * name.
 */
package com.solraria.car.control.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.CustomerObject;
import com.solraria.car.control.data.sql.databaseobject.KeySharedObject;
import com.solraria.car.control.data.sql.databaseobject.KeySharingObject;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.data.sql.exception.VisualStateQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseQueries storing and reading the library's objects through CarControlProvider. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private long insertBooking(int state, String client, Long vehicleId) {
        BookingObject booking = new BookingObject();
        booking.setState(state);
        booking.setIdBookingClient(client);
        booking.setVehicleId(vehicleId);
        // Stores through the next_bookings key whatever the state; a state 0 booking stored this
        // way is later deleted through list_bookings.
        return DatabaseQueries.insertObject(context, "next_bookings", booking);
    }

    private int count(Uri uri) {
        // Counts every row of the URI, with no selection.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The first row that a query with one argument finds, positioned on it. */
    private Cursor first(Uri uri, String selection, String arg) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[] {arg}, null);
        // Fails the test when the query finds no row.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void objectsAreStoredUpdatedReadAndDeletedByTableKey() throws Exception {
        VehicleObject vehicle = new VehicleObject();
        vehicle.setPlate("AB-123-CD");
        // The vehicle gets id 1, which both bookings point to and which the vehicle-id selection
        // of "1" below depends on.
        long vehicleId = DatabaseQueries.insertObject(context, "vehicle", vehicle);
        assertEquals(1, insertBooking(3, "B1", vehicleId));
        insertBooking(0, "B0", vehicleId);

        // VehicleObject(48.5, 2.25) sets only coordinates, and the plate still read below shows
        // that the update leaves alone the columns the object does not set.
        assertEquals(1, DatabaseQueries.updateObject(context, "vehicle", new VehicleObject(48.5, 2.25),
                "_id = ?", new String[] {Long.toString(vehicleId)}));
        // queryBooking returns the one booking in state 3, with its vehicle read in the same
        // query.
        BookingObject started = DatabaseQueries.queryBooking(context, null, "bookings_state = ?", new String[] {"3"});
        assertEquals(Long.valueOf(1), started.getId());
        assertEquals("B1", started.getIdBookingClient());
        assertEquals("AB-123-CD", started.getVehicleObject().getPlate());
        assertEquals(Double.valueOf(2.25), started.getVehicleObject().getGpsLong());
        assertEquals(2, DatabaseQueries.queryBookings(context, "bookings_vehicle_id = ?", new String[] {"1"}).size());

        TokenObject token = new TokenObject();
        token.setTokenPart1("0102");
        assertEquals(Long.valueOf(1), DatabaseQueries.insertObject(context, "tokens", token));
        // A null selection removes every token.
        DatabaseQueries.deleteObject(context, "tokens", null, null);
        assertEquals(0, count(CarControlUris.tokenUri));
        // The list_bookings key reaches the same bookings table, so deleting B0 through it leaves
        // only B1.
        DatabaseQueries.deleteObject(context, "list_bookings", "bookings_id_ext_client = ?", new String[] {"B0"});
        assertEquals(1, count(CarControlUris.bookingUri));
        // An unknown key inserts nothing and returns 0.
        assertEquals(Long.valueOf(0), DatabaseQueries.insertObject(context, "unknown", token));
    }

    @Test
    public void updateOfNoRowThrowsSoTheCallerInserts() throws Exception {
        CustomerObject customer = new CustomerObject();
        customer.setFirstname("Ada");
        try {
            // No customer row exists yet, so the update changes nothing and throws; a caller
            // catches this and inserts instead.
            DatabaseQueries.updateObject(context, "customerInfo", customer, "_id = ?", new String[] {"1"});
            fail("no customer row yet");
        } catch (ReturnCodeException expected) {
        }
        assertEquals(Long.valueOf(1), DatabaseQueries.insertObject(context, "customerInfo", customer));
        // Once the row exists, the same update returns 1.
        assertEquals(1, DatabaseQueries.updateObject(context, "customerInfo", customer, "_id = ?", new String[] {"1"}));
        try {
            // An unknown key throws the same exception.
            DatabaseQueries.updateObject(context, "unknown", customer, "_id = ?", new String[] {"1"});
            fail("unknown table");
        } catch (ReturnCodeException expected) {
        }
    }

    @Test
    public void queriesThrowWhenTheirRowsAreMissingOrTooMany() throws Exception {
        try {
            // With no bookings at all, queryBookings throws rather than returning an empty
            // collection.
            DatabaseQueries.queryBookings(context, null, null);
            fail("no bookings at all");
        } catch (BookingQueryException expected) {
        }
        try {
            DatabaseQueries.queryVisualStateCars(context, null, null);
            fail("no visual states");
        } catch (VisualStateQueryException expected) {
        }
        // A vehicle exists, but no booking is in state 3 yet, so both queries below throw.
        long vehicleId = DatabaseQueries.insertObject(context, "vehicle", new VehicleObject(48.5, 2.25));
        String[] started = {"3"};
        try {
            DatabaseQueries.queryBooking(context, null, "bookings_state = ?", started);
            fail("no booking");
        } catch (BookingQueryException expected) {
        }
        try {
            DatabaseQueries.queryBookings(context, "bookings_state = ?", started);
            fail("no bookings");
        } catch (BookingQueryException expected) {
        }
        insertBooking(3, "B1", vehicleId);
        insertBooking(3, "B2", vehicleId);
        try {
            // Two bookings in state 3 make the single-booking query throw, and the catch takes
            // ReturnCodeException.
            DatabaseQueries.queryBooking(context, null, "bookings_state = ?", started);
            fail("two bookings");
        } catch (ReturnCodeException expected) {
        }
    }

    @Test
    public void keySharingsAndSharedKeysAreStoredUpdatedReadAndDeleted() throws Exception {
        // The second, third and fourth constructor arguments are read back below as date limit,
        // mileage limit and destination.
        assertEquals(Long.valueOf(1), DatabaseQueries.insertObject(context, "keysharing",
                new KeySharingObject(null, "2026-12-31", 150, "+33600000001")));
        DatabaseQueries.insertObject(context, "keysharing", new KeySharingObject(null, null, null, "+33600000002"));
        String[] friend = {"+33600000001"};
        // An object with only the mileage set changes that column alone; the date read below is
        // still the one first inserted.
        assertEquals(1, DatabaseQueries.updateObject(context, "keysharing", new KeySharingObject(null, null, 300, null),
                "keysharing_destination = ?", friend));
        Cursor cursor = first(CarControlUris.keySharingUri, "keysharing_destination = ?", friend[0]);
        KeySharingObject read = new KeySharingObject();
        read.populateObjectWithCursor(cursor);
        cursor.close();
        assertEquals("2026-12-31", read.getDateLimit());
        assertEquals(Integer.valueOf(300), read.getMileageLimit());
        // Deleting the first destination leaves the second row in place.
        DatabaseQueries.deleteObject(context, "keysharing", "keysharing_destination = ?", friend);
        assertEquals(1, count(CarControlUris.keySharingUri));

        DatabaseQueries.insertObject(context, "sharedkeys",
                new KeySharedObject(null, "2031-07-07", 80, "VF1RFB00X63210987", "+33600000077", "Lina Morel"));
        String[] car = {"VF1RFB00X63210987"};
        // Updating the mileage alone keeps the date, phone and name, as the joined check below
        // shows.
        assertEquals(1, DatabaseQueries.updateObject(context, "sharedkeys", new KeySharedObject(null, null, 95, null, null, null),
                "sharedkeys_vehicleVIN = ?", car));
        cursor = first(CarControlUris.keySharedUri, "sharedkeys_vehicleVIN = ?", car[0]);
        KeySharedObject shared = new KeySharedObject();
        shared.populateObjectWithCursor(cursor);
        cursor.close();
        assertEquals(Integer.valueOf(95), shared.getMileageLimit());
        assertEquals("2031-07-07 +33600000077 Lina Morel",
                shared.getDateLimit() + " " + shared.getOwnerCellphone() + " " + shared.getOwnerName());
    }

    @Test
    public void tokensAreUpdatedByTheCallersSelection() throws Exception {
        // The two tokens share part 1 and differ only in VIN.
        for (String vin : new String[] {"VIN1", "VIN2"}) {
            TokenObject token = new TokenObject();
            token.setVin(vin);
            token.setTokenPart1("a1b2");
            DatabaseQueries.insertObject(context, "tokens", token);
        }
        TokenObject renewed = new TokenObject();
        renewed.setTokenPart1("c3d4");
        // The caller's selection limits the update to the VIN2 row.
        assertEquals(1, DatabaseQueries.updateObject(context, "tokens", renewed, "tokens_vehicle_vin = ?", new String[] {"VIN2"}));
        for (String[] expected : new String[][] {{"VIN1", "a1b2"}, {"VIN2", "c3d4"}}) {
            Cursor cursor = first(CarControlUris.tokenUri, "tokens_vehicle_vin = ?", expected[0]);
            TokenObject read = new TokenObject();
            read.populateObjectWithCursor(cursor);
            cursor.close();
            assertEquals(expected[1], read.getTokenPart1());
        }
        // A selection with no arguments matches both rows, and a null selection updates every row.
        assertEquals(2, DatabaseQueries.updateObject(context, "tokens", renewed, "tokens_vehicle_vin LIKE 'VIN%'", null));
        assertEquals(2, DatabaseQueries.updateObject(context, "tokens", renewed, null, null));
    }

    @Test
    public void theLoaderFlagAndRangeReadBackAsStored() {
        // Runs once with the flag set and once with it clear, so the flag has to come back
        // correctly both ways.
        for (boolean onCharger : new boolean[] {true, false}) {
            SynthesisObject synthesis = new SynthesisObject();
            synthesis.setIsConnectedToLoader(onCharger);
            synthesis.setEnergyToEmpty(180);
            long id = DatabaseQueries.insertObject(context, "synthesis", synthesis);
            // Reading by the id that insert returned picks this pass's row, not the one left from
            // the pass before.
            Cursor cursor = first(CarControlUris.synthesisUri, "_id = ?", Long.toString(id));
            SynthesisObject read = new SynthesisObject();
            read.populateObjectWithCursor(cursor);
            cursor.close();
            assertEquals(onCharger, read.getIsConnectedToLoader());
            assertEquals(Integer.valueOf(180), read.getEnergyToEmpty());
        }
    }

    @Test
    public void idsInTableQualifiedColumnsAreRead() {
        // Join queries name id columns as table._id, and the one row gives each table a different
        // id so that any mix-up shows.
        MatrixCursor cursor = new MatrixCursor(new String[] {"bookings._id", "vehicle._id", "parkings._id",
                "synthesis._id", "visualReports._id"});
        cursor.addRow(new Object[] {1, 2, 3, 4, 5});
        cursor.moveToFirst();
        BookingObject booking = new BookingObject();
        booking.populateObjectWithCursor(cursor);
        VehicleObject vehicle = new VehicleObject();
        vehicle.populateObjectWithCursor(cursor);
        ParkingObject parking = new ParkingObject();
        parking.populateObjectWithCursor(cursor);
        SynthesisObject synthesis = new SynthesisObject();
        synthesis.populateObjectWithCursor(cursor);
        VisualStateCarObject visualState = new VisualStateCarObject();
        visualState.populateObjectWithCursor(cursor);
        // Each object read the id of its own table: booking 1, vehicle 2, parking 3, synthesis 4.
        assertEquals("1 2 3 4", booking.getId() + " " + vehicle.getId() + " " + parking.getId() + " " + synthesis.getId());
        // VisualStateCarObject gives its id through getContentValues under the plain _id key.
        assertEquals(Long.valueOf(5), visualState.getContentValues().getAsLong("_id"));
    }
}
