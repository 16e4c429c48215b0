/*
 * Creates a booking on the server from the intent's extras: VIN, start and end time, optional
 * start and end parking, and a private-usage flag. The reply goes into the inherited response
 * field before dispatchResult(). onSuccess only logs and onFailed logs the server message, so
 * nothing is written locally.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class NewBookingRestAdapter extends BaseRestAdapter {

	public NewBookingRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "NewBookingRestAdapter", "sendAction()");
		// The extras are what the request sends
		String vin = getIntent().getStringExtra("vin");
		String startTime = getIntent().getStringExtra("startTime");
		String endTime = getIntent().getStringExtra("endTime");
		// The parking values stay null when their extra is absent, and privateVehicleUsage
		// defaults to false, so getNewBooking always receives all six arguments.
		String startParking = null, endParking = null;
		if (getIntent().hasExtra("startParking")) {
			startParking = getIntent().getStringExtra(
					"startParking");
		}
		if (getIntent().hasExtra("endParking")) {
			endParking = getIntent().getStringExtra("endParking");
		}
		boolean privateVehicleUsage = getIntent().getBooleanExtra(
				"privateVehicleUsage", false);
		// The response must be set before dispatchResult(), because the callbacks read it.
		response = apiService.getNewBooking(vin, startTime, endTime, startParking, endParking, privateVehicleUsage);
		dispatchResult();

	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "NewBookingRestAdapter", "onSuccess()");
	}

	@Override
	public final void onFailed() {
		Logger.log(Log.WARN, "NewBookingRestAdapter", "onFailed() Message: "
				+ response.message);
	}
}
