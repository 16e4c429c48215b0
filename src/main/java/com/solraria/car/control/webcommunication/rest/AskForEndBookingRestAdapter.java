/*
 * Asks the server to end the booking held locally in state 2. It sends the booking's client id,
 * the vehicle's GPS position, the end parking, the position details and the preferred language.
 * sendAction reads that booking, keeps its id in a field, calls the service and hands the outcome
 * to dispatchResult, which runs onSuccess or onFailed. On a server failure, onFailed puts the
 * message into the result bundle. It then either deletes the next_bookings row, when the server
 * reports no reservation to end, or stamps that row with state 3 and the current time.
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
 * Ask for end booking
 */
public final class AskForEndBookingRestAdapter extends BaseRestAdapter {

    /**
     * Stays null until sendAction has found the state-2 booking.
     */
    private String bookingIdClient;

    public AskForEndBookingRestAdapter(Context context, Intent intent, Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "AskForEndBookingRestAdapter", "sendAction()");
        try {
            SekorManager.getInstance().getDatabase();
            // Only a booking with bookings_state 2 is looked up. When the lookup throws
            // BookingQueryException, no request is sent and the flow falls through to
            // dispatchResult with a null response.
            final BookingObject bookinToEnd = DatabaseQueries.queryBooking(getContext(), null,
                    "bookings_state = ?",
                    new String[]{Integer.toString(2)});
            // Must be assigned before the call: onFailed uses this id in its delete and update
            // selections, and a lookup failure leaves it null.
            bookingIdClient = bookinToEnd.getIdBookingClient();
            // Coordinates are sent as Double.toString text, so 48.5 becomes "48.5". The language
            // comes from the "pref_language" preference and falls back to "en".
            final String gpsLat = Double.toString(bookinToEnd.getVehicleObject().getGpsLat()),
                    gpsLong = Double.toString(bookinToEnd.getVehicleObject().getGpsLong()),
                    endParkingId = bookinToEnd.getEndParking(), details = bookinToEnd.getVehiclePositionDetails(),
                    language = getLanguage();
            response = service.askForEndBooking(bookingIdClient, gpsLat, gpsLong, endParkingId, details, language);

        } catch (ReturnCodeException returnCodeException) {
            Logger.log(Log.WARN, "AskForEndBookingRestAdapter", "sendAction() SekorException: " + returnCodeException.getLocalizedMessage());
            // Clearing callNeeded makes dispatchResult store a response with code 1 instead of
            // RETURNCODE_UNKNOWNERROR. Neither onSuccess nor onFailed runs in that case.
            callNeeded = false;
        } catch (BookingQueryException bookingException) {
            Logger.log(Log.WARN, "AskForEndBookingRestAdapter", "sendAction() BookingException: " + bookingException.getLocalizedMessage());
            callNeeded = false;
        }
        // Reached on the normal path and after either caught exception, so getReturnCode sees a
        // response afterwards.
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        // Only logs; local booking data is left as it is on success.
        Logger.log(Log.INFO, "AskForEndBookingRestAdapter", "onSuccess()");
    }

    @Override
    public void onFailed() {
        // For a lost connection, the server message is replaced by the app's errorMessage string
        // before it is logged and stored.
        if (response.returnCode == SekorWSConsts.RETURNCODE_NOCONNECTION) {
            response.message = getContext().getString(StringIds.errorMessage);
        }

        Logger.log(Log.WARN, "AskForEndBookingRestAdapter",
                "onFailed() Error: " + response.returnCode + ",Message: "
                        + response.message);
        // Callers find this text in the bundle returned by getResultBundle, under
        // "customerMessage".
        resultBundle.putString("customerMessage", response.message);
        // When the server has no reservation to end, the local row is removed instead of being
        // marked.
        if (response.returnCode == SekorWSConsts.RETURNCODE_NORESERVATIONTOEND) {
            SekorManager.getInstance().getDatabase();
            DatabaseQueries.deleteObject(getContext(), "next_bookings", "bookings_id_ext_client = ?",
                    new String[]{bookingIdClient});
        } else {
            // The update object carries only the action date and the state, so only those fields
            // are meant to change. The date uses US locale and a numeric zone offset such as
            // +0100.
            final BookingObject bookingToupdate = new BookingObject();
            bookingToupdate
                    .setActionDate(
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                    .format(Calendar.getInstance().getTime()));
            bookingToupdate.setState(3);
            try {
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.updateObject(getContext(),
                        "next_bookings", bookingToupdate,
                        "bookings_id_ext_client = ?",
                        new String[]{bookingIdClient});
            } catch (ReturnCodeException e) {
                // A failed local update is only logged; the server's failure still reaches the
                // caller.
                Logger.log(Log.ERROR, "AskForEndBookingRestAdapter", "onFailed() SekorException: "
                        + e.getLocalizedMessage());
            }
        }

    }

}
