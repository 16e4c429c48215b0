package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.logging.util.Logger;
import com.solraria.car.control.webcommunication.api.ApiService;

/**
 * Adapter that requests a new booking. The success callback only logs.
 */
public final class NewBookingRestAdapter extends BaseRestAdapter {

	public NewBookingRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(2, "NewBookingRestAdapter", "sendAction()");
		// The extras are read, but their values are not used
		getIntent().getStringExtra("vin");
		getIntent().getStringExtra("startTime");
		getIntent().getStringExtra("endTime");
		if (getIntent().hasExtra("startParking")) {
			getIntent().getStringExtra(
					"startParking");
		}
		if (getIntent().hasExtra("endParking")) {
			getIntent().getStringExtra("endParking");
		}
		// Private vehicle usage defaults to false when the extra is missing.
		getIntent().getBooleanExtra(
				"privateVehicleUsage", false);
		// The response must be set before execute(), because the callbacks read it.
		response = apiService.getNewBooking();
		super.execute();

	}

	@Override
	public final void onSuccess() {
		Logger.log(4, "NewBookingRestAdapter", "onSuccess()");
	}

	@Override
	public final void onFailed() {
		Logger.log(5, "NewBookingRestAdapter", "onFailed() Message: "
				+ response.message);
	}
}
