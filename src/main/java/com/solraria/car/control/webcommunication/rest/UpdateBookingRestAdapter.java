/*
 * Refreshes a booking from the server and writes it to the local next_bookings and vehicle tables
 * in state 3. sendAction keeps the requested booking id in a field for onSuccess and passes it,
 * with the authorization key, to ApiService.updateBooking. onSuccess tries to update the existing
 * rows, and a ReturnCodeException makes it insert both rows instead. It then puts the booking key
 * and booking id into resultBundle.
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
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class UpdateBookingRestAdapter extends BaseRestAdapter {

	/**
	 * The booking row is found through bookings_id_ext_client using the "idBooking" extra, so this
	 * field must be set in sendAction before onSuccess runs.
	 */
	private String bookingId;

	public UpdateBookingRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "UpdateBookingRestAdapter", "sendAction()");
		bookingId = getIntent().getStringExtra("idBooking");
		String idBooking = getIntent().getStringExtra("idBooking");
		String authorizationKey = getIntent().getStringExtra("dlkeyAuthorization");
		response = apiService.updateBooking(idBooking, authorizationKey);
		dispatchResult();
	}

	@Override
	public void onSuccess() {
		Logger.log(Log.INFO, "UpdateBookingRestAdapter", "onSuccess()");
		try {
			Context context = getContext();
			BookingObject booking = response.booking;
			booking.setState(3);
			booking.setEndParking(null);
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			String sDate = sdf.format(date);
			// The pattern gives local time with a numeric offset such as +0200. The insert path
			// below sets no action date.
			booking.setActionDate(sDate);
			VehicleObject vehicleObject = booking.getVehicleObject();
			vehicleObject.setState(3);
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.updateObject(context, "next_bookings", booking,
					"bookings_id_ext_client = ?", new String[] { bookingId });
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.updateObject(context, "vehicle", vehicleObject,
					"vehicle_vin = ?", new String[] { response.booking.getVehicleObject().getVin() });
		} catch (ReturnCodeException e) {
			Logger.log(Log.WARN, "UpdateBookingRestAdapter", "onSuccess() SekorException on Update "
					+ e.getLocalizedMessage());
			Context context = getContext();
			BookingObject booking = response.booking;
			booking.setState(3);
			booking.setEndParking(null);
			VehicleObject vehicleObject = booking.getVehicleObject();
			vehicleObject.setState(3);
			SekorManager.getInstance().getDatabase();
			// The new vehicle row id is stored on the booking before the booking is inserted,
			// which links the two rows.
			booking.setVehicleId(DatabaseQueries.insertObject(context, "vehicle",
					vehicleObject));
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.insertObject(context, "next_bookings", booking);
		}
		// These values come from the server's booking and are set on both the update path and the
		// insert path.
		resultBundle.putString("key", response.booking.getKey());
		resultBundle.putInt("idBooking", response.booking.getIdBookingConti());
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "UpdateBookingRestAdapter", "onFailed() Error: " + response.errorCode + ", Message: "
				+ response.message);
	}

}
