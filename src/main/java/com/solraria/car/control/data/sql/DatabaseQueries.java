/*
 * Maps a short table key such as "bookings" or "tokens" to a content URI in CarControlUris and
 * runs insert, update or delete there through the context's ContentResolver, turning the row
 * object into column values with its getContentValues. The three query methods go the other way:
 * they walk a cursor, fill fresh objects with populateObjectWithCursor, and close the cursor and
 * throw a query exception when nothing matches. No state is kept between calls. Each filtering
 * method takes a where clause with "?" placeholders and a matching argument array, which
 * filledWhere renders for log and exception text.
 */
package com.solraria.car.control.data.sql;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.logging.util.Logger;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, and the only field is the log tag.
 */
public final class DatabaseQueries {

	private final static String TAG = "DatabaseQueries";

	/**
	 * The where clause with each "?" filled in by its argument, for log and exception messages:
	 * "_id = ?" with {"7"} gives "_id = 7". A literal "%" stays as it is, and a null where gives
	 * null.
	 */
	private static String filledWhere(String where, String[] whereArgs) {
		return where == null ? null : String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs);
	}

	/**
	 * Inserts at the URI chosen by the case-insensitive table key ("Bookings" matches "bookings")
	 * and returns the row id parsed from the URI the resolver returns. An unknown key inserts
	 * nothing, logs an error and returns 0. The object must be the type that key expects, such as
	 * a BookingObject for "bookings", "next_bookings" or "list_bookings". Any other type fails the
	 * cast with ClassCastException before the insert is made, because getContentValues is
	 * evaluated as an argument.
	 */
	public static Long insertObject(Context context, String table, Object object) {

		Long id = 0L;

		Logger.log(Log.INFO, TAG, "insertObject() Insert in:" + table + ", object:" + object.toString());

		if (table.equalsIgnoreCase("bookings")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.bookingUri, ((BookingObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("next_bookings")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.nextBookingUri, ((BookingObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("list_bookings")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.listOfBookingsUri, ((BookingObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("customerInfo")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.customerInfoUri, ((CustomerObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("sharedkeys")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.keySharedUri, ((KeySharedObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("keysharing")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.keySharingUri, ((KeySharingObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("parkings")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.parkingUri, ((ParkingObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("synthesis")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.synthesisUri, ((SynthesisObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("vehicle")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.vehicleUri, ((VehicleObject) object).getContentValues()));

		}

		else if (table.equalsIgnoreCase("tokens")) {

			id = ContentUris.parseId(context.getContentResolver().insert(CarControlUris.tokenUri, ((TokenObject) object).getContentValues()));

		} else {
			Logger.log(Log.ERROR, TAG, "insertObject() Unknown table: " + table);
		}

		return id;
	}

	/**
	 * Same key-to-URI dispatch as insertObject, but this method fails loudly. Zero updated rows
	 * throws, and so does an unknown key, because the count stays 0.
	 */
	public static int updateObject(Context context, String table, Object object, String where, String[] whereArgs) throws ReturnCodeException {

		int numberOfRecordUpdated = 0;

		// The log line shows the filled-in clause; a null where, which updates every row, logs
		// "null".
		Logger.log(Log.INFO, TAG,
				"updateObject() Update in:" + table + ", object:" + object.toString() + ", where:" + filledWhere(where, whereArgs));

		if (table.equalsIgnoreCase("bookings")) {

			// Only the columns that the object's getContentValues puts are written, so fields left
			// null keep their stored values.
			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.bookingUri, ((BookingObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("next_bookings")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.nextBookingUri, ((BookingObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("list_bookings")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.listOfBookingsUri, ((BookingObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("customerInfo")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.customerInfoUri, ((CustomerObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("sharedkeys")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.keySharedUri, ((KeySharedObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("keysharing")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.keySharingUri, ((KeySharingObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("parkings")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.parkingUri, ((ParkingObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("synthesis")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.synthesisUri, ((SynthesisObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("vehicle")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.vehicleUri, ((VehicleObject) object).getContentValues(), where, whereArgs);

		}

		else if (table.equalsIgnoreCase("tokens")) {

			numberOfRecordUpdated = context.getContentResolver().update(CarControlUris.tokenUri, ((TokenObject) object).getContentValues(), where, whereArgs);

		} else {
			Logger.log(Log.INFO, TAG, "updateObject() Unknown table: " + table);
		}

		// Example: where "_id = ?" with {"7"} and no row 7 gives 0 updated rows, so the caller
		// gets ReturnCodeException instead of a count.
		if (numberOfRecordUpdated > 0) {
			return numberOfRecordUpdated;
		} else {
			throw new ReturnCodeException("No record where updated for :" + table);
		}
	}

	/**
	 * Deletes matching rows at the URI for the table key. The resolver's count of deleted rows is
	 * discarded, so a delete that matches nothing returns normally, and so does an unknown key
	 * after its error log.
	 */
	public static void deleteObject(Context context, String table, String where, String[] whereArgs) {

		// The where part is logged only when both the clause and its arguments are present, so a
		// clause with no arguments logs the table alone.
		if (where == null || whereArgs == null) {
			Logger.log(Log.INFO, TAG, "deleteObject() Delete in:" + table);
		} else {
			Logger.log(Log.INFO, TAG, "deleteObject() Delete in:" + table + ", where:" + filledWhere(where, whereArgs));
		}

		if (table.equalsIgnoreCase("bookings")) {

			context.getContentResolver().delete(CarControlUris.bookingUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("next_bookings")) {

			context.getContentResolver().delete(CarControlUris.nextBookingUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("list_bookings")) {

			context.getContentResolver().delete(CarControlUris.listOfBookingsUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("customerInfo")) {

			context.getContentResolver().delete(CarControlUris.customerInfoUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("sharedkeys")) {

			context.getContentResolver().delete(CarControlUris.keySharedUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("keysharing")) {

			context.getContentResolver().delete(CarControlUris.keySharingUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("parkings")) {

			context.getContentResolver().delete(CarControlUris.parkingUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("synthesis")) {

			context.getContentResolver().delete(CarControlUris.synthesisUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("vehicle")) {

			context.getContentResolver().delete(CarControlUris.vehicleUri, where, whereArgs);

		}

		else if (table.equalsIgnoreCase("tokens")) {

			context.getContentResolver().delete(CarControlUris.tokenUri, where, whereArgs);

		} else {
			Logger.log(Log.ERROR, TAG, "deleteObject() Unknown table:" + table);
		}
	}

	/**
	 * Reads every matching row from the bookings URI, one BookingObject per row, in cursor order.
	 * An empty or null cursor throws BookingQueryException, so a returned list always holds at
	 * least one booking. Each booking here keeps its default empty VehicleObject; queryBooking is
	 * the method that fills the vehicle.
	 */
	public static List<BookingObject> queryBookings(Context context, String where, String[] whereArgs) throws BookingQueryException {

		List<BookingObject> listOfBookingObjects = new ArrayList<BookingObject>();

		// A null projection asks for every column, and populateObjectWithCursor then picks the
		// ones it knows by name.
		Cursor cursor = context.getContentResolver().query(CarControlUris.bookingUri, null, where, whereArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				BookingObject booking = new BookingObject();
				booking.populateObjectWithCursor(cursor);
				listOfBookingObjects.add(booking);

			} while (cursor.moveToNext());
		} else {
			// The cursor may be null on this path, so it is closed only when it exists, before the
			// exception is thrown.
			if (cursor != null) {
				cursor.close();
			}
			throw new BookingQueryException("No bookings with parameters: " + filledWhere(where, whereArgs));
		}
		cursor.close();
		return listOfBookingObjects;
	}

	/**
	 * Reads one booking from the booking-vehicle URI and fills both the booking and a
	 * VehicleObject from the same row, so the projection must carry the columns each object reads.
	 * Example: one row returns the filled booking. Two rows close the cursor and throw
	 * ReturnCodeException. No rows or a null cursor throw BookingQueryException.
	 */
	public static BookingObject queryBooking(Context context, String[] projection, String where, String[] whereArgs) throws ReturnCodeException, BookingQueryException {

		BookingObject booking = new BookingObject();

		Cursor cursor = context.getContentResolver().query(CarControlUris.bookingVehicleUri, projection, where, whereArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			// moveToFirst has succeeded, so the count is at least 1 and this test passes only for
			// exactly one row.
			if (cursor.getCount() <= 1) {
				booking.populateObjectWithCursor(cursor);
				VehicleObject vehicle = new VehicleObject();
				// The same cursor row feeds the vehicle, and the result replaces the empty
				// VehicleObject the booking was created with.
				vehicle.populateObjectWithCursor(cursor);
				booking.setVehicleObject(vehicle);
			} else {
				cursor.close();
				throw new ReturnCodeException("Method return more than one result, verify selectionArgs and selection");
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
			throw new BookingQueryException("No booking with parameters: " + filledWhere(where, whereArgs));
		}

		cursor.close();
		return booking;
	}

	/**
	 * Follows the pattern of queryBookings over the visual report URI: one VisualStateCarObject
	 * per row, and no row or a null cursor throws VisualStateQueryException instead of returning
	 * an empty list.
	 */
	public static List<VisualStateCarObject> queryVisualStateCars(Context context, String where, String[] whereArgs) throws VisualStateQueryException {

		List<VisualStateCarObject> listOfVisualStateCarObjects = new ArrayList<VisualStateCarObject>();

		Cursor cursor = context.getContentResolver().query(CarControlUris.visualReportUri, null, where, whereArgs, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				VisualStateCarObject visualStateCarObject = new VisualStateCarObject();
				visualStateCarObject.populateObjectWithCursor(cursor);
				listOfVisualStateCarObjects.add(visualStateCarObject);
			} while (cursor.moveToNext());

		} else {
			if (cursor != null) {
				cursor.close();
			}
			throw new VisualStateQueryException("No visual state car with parameters: " + filledWhere(where, whereArgs));
		}
		cursor.close();
		return listOfVisualStateCarObjects;
	}

}
