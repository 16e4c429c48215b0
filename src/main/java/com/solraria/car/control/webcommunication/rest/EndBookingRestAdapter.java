/*
 * Ends the active booking, the local one in state 2, on the server. It sends the booking id,
 * vehicle position, end parking, end date and language, and then updates local data according to
 * the outcome. sendAction finds the booking and keeps its client id, and dispatchResult then calls
 * onSuccess or onFailed. When the server reports the booking closed, onSuccess deletes its
 * vehicle, the synthesis data, its next_bookings row and the tokens. On failure, the message goes
 * into the result bundle. The booking and its vehicle are then removed if there is no reservation
 * to end; otherwise the booking gets state 5 and a new action date.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * End an active booking
 */

public final class EndBookingRestAdapter extends BaseRestAdapter {

    /**
     * Used by onSuccess to find the booking's vehicle and by onFailed for every selection. It
     * stays null when sendAction's lookup failed.
     */
    private String bookingIdClient;

    /**
     * Constructor
     *
     * @param context
     * @param intent
     * @param resultBundle
     */
    public EndBookingRestAdapter(Context context, Intent intent,
                                 Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "EndBookingRestAdapter", "sendAction()");
        try {
            SekorManager.getInstance().getDatabase();
            // The same lookup as the ask-for-end adapter: exactly the booking in state 2. If it
            // throws, the catches below stop the call from being sent.
            final BookingObject bookingToEnd = DatabaseQueries.queryBooking(getContext(), null, "bookings_state = ?",
                    new String[]{Integer.toString(2)});
            bookingIdClient = bookingToEnd.getIdBookingClient();
            // bookingToEndId holds the same value as bookingIdClient. The end date is sent exactly
            // as stored in the booking.
            final String bookingToEndId = bookingToEnd.getIdBookingClient(),
                    lat = Double.toString(bookingToEnd.getVehicleObject().getGpsLat()),
                    lon = Double.toString(bookingToEnd.getVehicleObject().getGpsLong()),
                    endParking = bookingToEnd.getEndParking(),
                    endDate = bookingToEnd.getEndDate(),
                    mEndLanguage= getLanguage();
            response = service.endBooking(bookingToEndId, lat, lon, endParking, endDate, mEndLanguage);
        } catch (ReturnCodeException returnCodeException) {
            // Level 5 is Log.WARN. With callNeeded false, dispatchResult records code 1 and
            // neither callback runs.
            Logger.log(
                    5,
                    "EndBookingRestAdapter",
                    "sendAction() SekorException: "
                            + returnCodeException.getLocalizedMessage()
            );
            callNeeded = false;
        } catch (BookingQueryException bookingException) {
            Logger.log(Log.WARN, "EndBookingRestAdapter",
                    "sendAction() BookingException: "
                            + bookingException.getLocalizedMessage()
            );
            callNeeded = false;
        }
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "EndBookingRestAdapter", "onSuccess()");
        // Nothing local is deleted unless the server's booking says it is closed.
        if (response.booking.getClosed()) {
            try {
                // Delete the vehicle of the booking
                SekorManager.getInstance().getDatabase();
                // This lookup uses the id saved from the local booking, while the next_bookings
                // delete below uses the id inside the response.
                final BookingObject bookings = DatabaseQueries
                        .queryBooking(getContext(), null, "bookings_id_ext_client = ?",
                                new String[]{bookingIdClient}
                        );
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.deleteObject(getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookings.getVehicleId())});
                // Delete the synthesis in DB
                SekorManager.getInstance().getDatabase();
                // No selection is passed, so the synthesis delete is not limited to this booking.
                DatabaseQueries.deleteObject(getContext(), "synthesis",
                        null, null);
            } catch (ReturnCodeException e) {
                // These exceptions are only printed. Because the next two deletes sit outside the
                // try, they still run when the vehicle lookup or delete fails.
                e.printStackTrace();
            } catch (BookingQueryException e) {
                e.printStackTrace();
            }
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.deleteObject(getContext(),
                    "next_bookings", "bookings_id_ext_client= ?",
                    new String[]{response.booking.getIdBookingClient()}
            );
            SekorManager.getInstance().getDatabase();
            // Tokens are deleted with no selection after the booking row.
            DatabaseQueries.deleteObject(getContext(), "tokens", null,
                    null);
        }
    }

    @Override
    public void onFailed() {
        // For a lost connection, the server message is replaced by the app's errorMessage string
        // before it is logged and stored.
        if (response.returnCode == SekorWSConsts.RETURNCODE_NOCONNECTION) {
            response.message = getContext().getString(StringIds.errorMessage);
        }

        Logger.log(Log.WARN, "EndBookingRestAdapter",
                "onFailed() Error: " + response.returnCode + ",Message: "
                        + response.message);
        resultBundle.putString("customerMessage", response.message);
        // With no reservation to end, the vehicle is deleted inside the try. The next_bookings row
        // is deleted outside it, so that delete still happens when the vehicle lookup fails.
        if (response.returnCode == SekorWSConsts.RETURNCODE_NORESERVATIONTOEND) {
            try {
                SekorManager.getInstance().getDatabase();
                final BookingObject bookings = DatabaseQueries
                        .queryBooking(getContext(), null, "bookings_id_ext_client = ?",
                                new String[]{bookingIdClient}
                        );
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.deleteObject(getContext(),
                        "vehicle",
                        "_id = ?",
                        new String[]{Long.toString(bookings.getVehicleId())});
            } catch (ReturnCodeException e) {
                e.printStackTrace();
            } catch (BookingQueryException e) {
                e.printStackTrace();
            }
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.deleteObject(getContext(),
                    "next_bookings", "bookings_id_ext_client = ?",
                    new String[]{bookingIdClient});
        } else {
            // Only the state and the action date are set, so the update is meant to touch just
            // those fields. The state here is 5, whereas the ask-for-end failure uses 3.
            final BookingObject bookingToupdate = new BookingObject();
            bookingToupdate
                    .setState(5);
            bookingToupdate
                    .setActionDate(
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                    .format(Calendar.getInstance().getTime())
                    );

            try {
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.updateObject(getContext(),
                        "next_bookings", bookingToupdate,
                        "bookings_id_ext_client = ?",
                        new String[]{bookingIdClient});
            } catch (ReturnCodeException e) {
                // A failed update here is only logged, not rethrown.
                Logger.log(Log.ERROR, "EndBookingRestAdapter", "onFailed() SekorException: "
                        + e.getLocalizedMessage());
            }
        }
    }

}
