/*
 * Downloads upcoming bookings and replaces the local copies. The response's toStart flag chooses
 * the set: bookings to start live in next_bookings with state 1, and bookings to come live in
 * list_bookings with state 0. On success with a non-empty list, the matching old bookings and
 * their vehicles are deleted. Each new booking's vehicle is then inserted with state 2, and the
 * booking is inserted with that vehicle's new id. On failure, the matching set is cleared in the
 * same way when the response states which set was asked for.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.util.List;

/**
 * Get the current booking
 */

public final class GetNextBookingRestAdapter extends BaseRestAdapter {

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle filled
     */
    public GetNextBookingRestAdapter(Context context, Intent intent,
                                     Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "GetNextBookingRestAdapter",
                "sendAction()");
        // The flag asks for bookings to start or to come; the target table is chosen from
        // response.toStart.
        final Boolean toStart = getIntent().getBooleanExtra("tostart", false);
        response = service.getNextBookings(toStart);
        dispatchResult();
    }

    @Override
    protected void onSuccess() {
        Logger.log(Log.INFO, "GetNextBookingRestAdapter",
                "onSuccess()");
        // An empty list leaves the existing local bookings untouched.
        if (response.bookings.size() > 0) {
            Logger.log(Log.VERBOSE, "GetNextBookingRestAdapter",
                    "onSuccess() Received " + response.bookings.size()
                            + " bookings");
            // Delete current bookings to start
            if (response.toStart) {
                deleteBookingsToStart();
            } else {
                deleteBookingsToCome();
            }
            for (BookingObject item : response.bookings) {
                final String tableName;//find the good table name
                // The state set here is the one the delete helpers select on. For example, toStart
                // true stores state 1 in next_bookings, so deleteBookingsToStart removes it on the
                // next refresh.
                if (response.toStart) {
                    tableName = "next_bookings";
                    item.setState(1);
                } else {
                    tableName = "list_bookings";
                    item.setState(0);
                }
                // The end parking is cleared on every stored booking, whatever the server sent.
                item.setEndParking(null);
                final VehicleObject vehicleTmp = item.getVehicleObject();
                // Vehicle state 2 keeps booking vehicles apart from free-search results (1) and
                // shared-key vehicles (4).
                vehicleTmp.setState(2);

                SekorManager.getInstance().getDatabase();
                // The vehicle must be inserted first, because the id returned by its insert is
                // stored on the booking. The delete helpers later use that id to remove the
                // vehicle.
                item.setVehicleId(
                        DatabaseQueries.insertObject(getContext(),
                                "vehicle", vehicleTmp));//save the vehicle
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.insertObject(
                        getContext(),
                        tableName,
                        item);
            }
        }
    }

    @Override
    public void onFailed() {
        // Level 5 is Log.WARN.
        Logger.log(
                5,
                "GetNextBookingRestAdapter",
                "onFailed() Message: " + response.message + ", Error code: "
                        + response.returnCode
        );
        // When the response does not say which set it was for, no local booking is deleted.
        if (response.toStart != null) {
            // Delete current booking on device
            if (response.toStart) {
                deleteBookingsToStart();
            } else {
                deleteBookingsToCome();
            }
        }
    }

    /**
     * Delete all bookings to start
     */
    private void deleteBookingsToStart() {
        try {
            SekorManager.getInstance().getDatabase();
            // Vehicle rows are deleted while the booking rows still exist, because the vehicle ids
            // are read from those bookings.
            final List<BookingObject> listBookings =
                    DatabaseQueries.queryBookings(getContext(),
                            "bookings_state = ?",
                            new String[]{Integer.toString(1)});
            for (BookingObject currentBooking : listBookings) {
                // Delete vehicle associated to the booking
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.deleteObject(getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(currentBooking.getVehicleId())});
            }
            // Delete current booking
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.deleteObject(getContext(),
                    "next_bookings",
                    "bookings_state = ?",
                    new String[]{Integer.toString(1)});
        } catch (BookingQueryException bookingException) {
            // Level 6 is Log.ERROR. If the query throws, the booking delete above is skipped too,
            // so both bookings and vehicles stay.
            Logger.log(
                    6,
                    "GetNextBookingRestAdapter",
                    "deleteBookingToStart() BookingException: "
                            + bookingException.getLocalizedMessage()
            );
        }
    }

    /**
     * Delete all bookings to come
     */
    private void deleteBookingsToCome() {
        try {
            SekorManager.getInstance().getDatabase();
            // Same order as deleteBookingsToStart, but for state 0 and list_bookings. A query
            // exception likewise leaves everything in place.
            final List<BookingObject> listBookings = DatabaseQueries.queryBookings(
                    getContext(),
                    "bookings_state = ?",
                    new String[]{Integer.toString(0)});
            for (BookingObject currentBooking : listBookings) {
                // Delete vehicle associated to the booking
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.deleteObject(getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(currentBooking.getVehicleId())});
            }
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.deleteObject(getContext(),
                    "list_bookings",
                    "bookings_state = ?",
                    new String[]{Integer.toString(0)});
        } catch (BookingQueryException bookingException) {
            Logger.log(
                    6,
                    "GetNextBookingRestAdapter",
                    "deleteBookingToCome() BookingException: "
                            + bookingException.getLocalizedMessage()
            );
        }
    }

}
