/*
 * Asks the server to delete the booking named by the "idBookingExt" intent extra, then mirrors the
 * deletion locally. When the server confirms, onSuccess loads the booking through the content
 * resolver and deletes it from list_bookings or next_bookings according to its state. It also
 * deletes its vehicle row and requests next bookings for both flag values. onFailed only stamps
 * the next_bookings row with the current action date. Both callbacks select rows by the id that
 * sendAction stored.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Delete a booking
 */

public final class DeleteBookingRestAdapter extends BaseRestAdapter {

    /**
     * Set from the intent in sendAction; it is null when the extra is absent.
     */
    private String bookingIdClient;

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle
     */
    public DeleteBookingRestAdapter(Context context, Intent intent,
                                    Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "DeleteBookingRestAdapter",
                "sendAction()");
        bookingIdClient = getIntent().getStringExtra("idBookingExt");
        response = service.deleteBooking(bookingIdClient);
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "DeleteBookingRestAdapter",
                "onSuccess()");
        // Local data changes only when the server reports the booking as deleted; otherwise
        // onSuccess does nothing beyond logging.
        if (response.booking.getDeleted()) {
            try {
                SekorManager.getInstance().getDatabase();
                final Context context = getContext();
                final String[] selectionArgs = {bookingIdClient};
                final BookingObject bookingToDelete = new BookingObject();
                // The booking is read directly from bookingUri with the same client-id selection
                // that the deletes below use.
                final Cursor cursor = context.getContentResolver()
                        .query(CarControlUris.bookingUri, null, "bookings_id_ext_client = ?", selectionArgs, null);
                // A null or empty cursor becomes a BookingQueryException. The message replaces "?"
                // with the id, so an id "B12" gives "No booking with parameters:
                // bookings_id_ext_client = B12". The cursor is closed before throwing.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw new BookingQueryException("No booking with parameters: "
                            + String.format("bookings_id_ext_client = ?".replaceAll("\\?", "%s"), (Object[]) selectionArgs));
                }
                // More than one match raises ReturnCodeException, so a duplicated id leads to no
                // local deletion at all.
                if (cursor.getCount() > 1) {
                    cursor.close();
                    throw new ReturnCodeException("Method return more than one result, use getListBooking instead");
                }
                bookingToDelete.populateObjectWithCursor(cursor);
                cursor.close();
                // State 0 is the state GetNextBookingRestAdapter gives bookings stored in
                // list_bookings. Every other state targets next_bookings.
                final String tableName = (bookingToDelete.getState() == 0) ? "list_bookings"
                        : "next_bookings";
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.deleteObject(getContext(), tableName,
                        "bookings_id_ext_client = ?", new String[]{bookingIdClient});
                // Delete vehicle associated to the booking
                SekorManager.getInstance().getDatabase();
                // The vehicle id comes from the booking loaded from the cursor, so this delete
                // must come after populateObjectWithCursor.
                DatabaseQueries
                        .deleteObject(getContext(), "vehicle",
                                "_id = ?",
                                new String[]{Long.toString(bookingToDelete
                                        .getVehicleId())});
                // Reached only when both deletes ran without exception. An exception above skips
                // both requests.
                SekorManager.getInstance().requestNextBooking(getContext(), true);
                SekorManager.getInstance().requestNextBooking(getContext(), false);
            } catch (ReturnCodeException returnCodeException) {
                // Level 6 is Log.ERROR. These failures are only logged, and getReturnCode still
                // reports success because the response was successful.
                Logger.log(
                        6,
                        "DeleteBookingRestAdapter",
                        "onSuccess() SekorException: "
                                + returnCodeException.getLocalizedMessage()
                );
            } catch (BookingQueryException bookingException) {
                Logger.log(
                        6,
                        "DeleteBookingRestAdapter",
                        "onSuccess() BookingException: "
                                + bookingException.getLocalizedMessage()
                );
            }
        }
    }

    @Override
    public void onFailed() {
        Logger.log(Log.WARN, "DeleteBookingRestAdapter",
                "onFailed() Message: " + response.message);
        // Unlike the end-booking adapters, no state is set on this object, so only the action date
        // is sent in the update.
        final BookingObject bookingToupdate = new BookingObject();
        bookingToupdate
                .setActionDate(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                .format(Calendar.getInstance().getTime()));
        try {
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.updateObject(getContext(),
                    "next_bookings", bookingToupdate,
                    "bookings_id_ext_client = ?",
                    new String[]{bookingIdClient});
        } catch (ReturnCodeException e) {
            Logger.log(Log.ERROR, "DeleteBookingRestAdapter", "onFailed() SekorException: "
                    + e.getLocalizedMessage());
        }
    }
}
