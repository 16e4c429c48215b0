/*
 * Pulls the visual-state reports for the car (picture path, VIN and remarks) and replaces the
 * local reports kept in state 2 with them. sendAction first looks up the booking in state 3 and
 * its vehicle VIN through DatabaseQueries. If that lookup throws, callNeeded is cleared and no
 * request is made. onSuccess deletes the old state 2 rows and inserts one state 2 row per received
 * item, while an empty list leaves the stored rows untouched.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.BookingQueryException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class GetVisualStateCarRestAdapter extends BaseRestAdapter {

	public GetVisualStateCarRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "GetVisualStateCarRestAdapter",
				"sendAction()");
		// Both ReturnCodeException and BookingQueryException from the booking lookup end the same
		// way: the error is logged, this method leaves response unassigned, and callNeeded becomes
		// false.
		try {
			SekorManager.getInstance().getDatabase();
			DatabaseQueries
					.queryBooking(
							getContext(),
							new String[] { "vehicle_vin" },
							"bookings_state = ?",
							new String[] { "3" })
					.getVehicleObject().getVin();

			response = apiService.getVisualStateCar();

		} catch (ReturnCodeException sekorException) {
			Logger.log(Log.ERROR, "GetVisualStateCarRestAdapter",
					"sendAction() SekorException: "
							+ sekorException.getLocalizedMessage());
			callNeeded = false;
		} catch (BookingQueryException bookingException) {
			Logger.log(Log.ERROR, "GetVisualStateCarRestAdapter",
					"sendAction() BookingException: "
							+ bookingException.getLocalizedMessage());
			callNeeded = false;
		}
		// This runs even after a caught exception. With callNeeded false, dispatchResult() is expected to
		// skip the call.
		dispatchResult();
	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "GetVisualStateCarRestAdapter",
				"onSuccess()");
		// Replacing only when the list is non-empty means that a reply with zero items keeps the
		// previous state 2 rows instead of wiping them.
		if (response.visualStateCars.size() > 0) {
			final String[] selectionArgs = new String[] { Integer
					.toString(2) };
			getContext().getContentResolver().delete(
					CarControlUris.visualReportUri,
					"visualReports_state = ?",
					selectionArgs);
			for (final VisualStateCarObject oneVisualStateCar : response.visualStateCars) {
				ContentValues values = new ContentValues(2);
				values.put("visualReports_picturePath",
						oneVisualStateCar.getPicturePath());
				values.put("visualReports_carVin",
						oneVisualStateCar.getVin());
				values.put(
						"visualReports_pictureRemarks",
						oneVisualStateCar.getPictureRemarks());
				// State 2 is the same value that the delete above targets, so the next non-empty
				// reply removes these rows again before inserting fresh ones.
				values.put("visualReports_state", 2);
				getContext().getContentResolver().insert(
						CarControlUris.visualReportUri, values);
			}
		} else {
			Logger.log(Log.WARN, "GetVisualStateCarRestAdapter",
					"onSuccess() No visualStateCar received");
		}
	}

	@Override
	public final void onFailed() {
		Logger.log(Log.WARN, "GetVisualStateCarRestAdapter",
				"onFailed() Message: " + response.message);
	}
}
