/*
 * Starts a booking on the server and mirrors the result in the local next_bookings and vehicle
 * tables. sendAction keeps the external booking id in a field, because every later database step
 * finds the row through bookings_id_ext_client with that id. On success the returned booking is
 * stored in state 3: the row is updated first and inserted if the update throws. Its key and
 * booking id are then written to resultBundle. onFailed chooses a local action from the error
 * code. Most codes only stamp a new action date. "Already started" and "unknown" store state 4.
 * "No booking to start" deletes the local row.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class StartBookingRestAdapter extends BaseRestAdapter {

	/**
	 * Set in sendAction and read by the success and failure paths and by the helpers. It must be
	 * assigned before any of those run.
	 */
	private String bookingIdExt;

	public StartBookingRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "StartBookingRestAdapter", "sendAction()");
		bookingIdExt = getIntent().getStringExtra("idBookingExt");
		String idBookingExt = getIntent().getStringExtra("idBookingExt");
		String authorizationKey = getIntent().getStringExtra("dlkeyAuthorization");

		String language = getLanguage();

		response = apiService.startBooking(idBookingExt, authorizationKey, language);
		dispatchResult();
	}

	@Override
	protected void onSuccess() {
		Logger.log(Log.INFO, "StartBookingRestAdapter", "onSuccess()");
		try {
			// If saveBooking throws ReturnCodeException, the same booking is inserted as new
			// vehicle and next_bookings rows instead.
			saveBooking(response.booking, 3);
		} catch (ReturnCodeException e) {
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onSuccess() SekorException on Update: " + e.getLocalizedMessage());
			insertBooking(response.booking, 3);
		}
		// Both values are read from the server's booking after it has been saved locally, so the
		// caller receives them on either the update path or the insert path.
		resultBundle.putString("key", response.booking.getKey());
		resultBundle.putInt("idBooking", response.booking.getIdBookingConti());
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Message: " + response.message + ", Error code: "
				+ response.errorCode);
		switch (response.errorCode) {
		case SekorWSConsts.RETURNCODE_NOCONNECTION:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() No connection");
			updateActionDate();
			break;
		case SekorWSConsts.RETURNCODE_BOOKINGALREADYSTARTED:
		case SekorWSConsts.RETURNCODE_UNKNOWNERROR:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Booking already started or unknown error");
			BookingObject bookingObject = new BookingObject();
			// The pattern gives local time followed by a numeric zone offset without a colon, for
			// example +0200.
			bookingObject
					.setActionDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Calendar.getInstance()
							.getTime()));
			// The booking built here carries only the action date and the client booking id before
			// saveBooking sets its state to 4.
			bookingObject.setIdBookingClient(bookingIdExt);
			try {
				saveBooking(bookingObject, 4);
			} catch (ReturnCodeException e) {
				Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() SekorException(157): " + e.getLocalizedMessage());
				insertBooking(bookingObject, 4);
			}
			break;
		case SekorWSConsts.RETURNCODE_KEYONANOTHERPHONE:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Key in another device");
			updateActionDate();
			break;
		case SekorWSConsts.RETURNCODE_CARINACTIVE:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Car is not enabled anymore");
			updateActionDate();
			break;
		case SekorWSConsts.RETURNCODE_NOBOOKINGTOSTART:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() No booking to start");
			SekorManager.getInstance().getDatabase();
			// The local booking row is removed, because the server reports that there is nothing
			// to start.
			DatabaseQueries.deleteObject(getContext(), "next_bookings",
					"bookings_id_ext_client = ?", new String[] { bookingIdExt });
			break;
		case SekorWSConsts.RETURNCODE_HTTPCLIENTERROR:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Client site seems down");
			updateActionDate();
			break;
		case SekorWSConsts.RETURNCODE_HTTPCONTIERROR:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() SeKoR site seems down");
			updateActionDate();
			break;
		default:
			Logger.log(Log.WARN, "StartBookingRestAdapter", "onFailed() Non handled case");
			updateActionDate();
			break;
		}
	}

	/**
	 * Sets the state, clears the end parking value and sets the vehicle state to 3. It then looks
	 * up the stored booking to find the vehicle row id, updates that vehicle row, and finally
	 * updates the next_bookings row. A BookingQueryException from the lookup is printed and the
	 * vehicle update is skipped, but the booking update still runs. A ReturnCodeException from
	 * either update reaches the caller, which then inserts the rows.
	 */
	private void saveBooking(BookingObject bookingObject, int bookingState) throws ReturnCodeException {
		bookingObject.setState(bookingState);
		bookingObject.setEndParking(null);
		bookingObject.getVehicleObject().setState(3);
		try {
			SekorManager.getInstance().getDatabase();
			BookingObject storedBooking = DatabaseQueries.queryBooking(getContext(), null,
					"bookings_id_ext_client = ?", new String[] { bookingIdExt });
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.updateObject(getContext(), "vehicle",
					bookingObject.getVehicleObject(), "_id = ?",
					new String[] { Long.toString(storedBooking.getVehicleId().longValue()) });
		} catch (BookingQueryException e) {
			e.printStackTrace();
		}
		SekorManager.getInstance().getDatabase();
		DatabaseQueries.updateObject(getContext(), "next_bookings", bookingObject,
				"bookings_id_ext_client = ?", new String[] { bookingIdExt });
	}

	/**
	 * The vehicle is inserted first so that its returned row id can be stored as the booking's
	 * vehicle id before the booking row is inserted. Reversing the two inserts would store the
	 * booking without that link.
	 */
	private void insertBooking(BookingObject bookingObject, int bookingState) {
		bookingObject.setState(bookingState);
		bookingObject.setEndParking(null);
		VehicleObject vehicle = bookingObject.getVehicleObject();
		vehicle.setState(3);
		SekorManager.getInstance().getDatabase();
		bookingObject.setVehicleId(DatabaseQueries.insertObject(getContext(), "vehicle",
				vehicle));
		SekorManager.getInstance().getDatabase();
		DatabaseQueries
				.insertObject(getContext(), "next_bookings", bookingObject);
	}

	/**
	 * Writes the current timestamp as the action date of the next_bookings row for bookingIdExt.
	 * Several failure codes use it to record when the start was last attempted.
	 */
	private void updateActionDate() {
		BookingObject booking = new BookingObject();
		booking.setActionDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Calendar
				.getInstance().getTime()));
		try {
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.updateObject(getContext(), "next_bookings", booking,
					"bookings_id_ext_client = ?", new String[] { bookingIdExt });
		} catch (ReturnCodeException e) {
			// An update failure here is only logged; the server's failure still reaches the caller.
			Logger.log(Log.ERROR, "StartBookingRestAdapter", "updateActionDate() SekorException: " + e.getLocalizedMessage());
		}
	}

}
