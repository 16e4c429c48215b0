/*
 * Shares a car key with another phone number. The phone number, authorization key, date limit and
 * mileage limit are read from the intent's extras bundle and passed to ApiService.shareCarKey, and
 * the reply goes to dispatchResult. The success and failure handlers only log.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class ShareCarKeyRestAdapter extends BaseRestAdapter {

	public ShareCarKeyRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "ShareCarKeyRestAdapter", "sendAction()");
		String phoneNumber = getIntent().getExtras().getString("phoneNumber");

		String carKey = getIntent().getExtras().getString("authorization");
		String dateLimit = getIntent().getExtras().getString("dateLimit");
		// Bundle.getInt returns 0 when the key is absent, so a missing mileage limit is sent as 0.
		Integer mileageLimit = getIntent().getExtras().getInt("mileageLimit");
		response = apiService.shareCarKey(phoneNumber, carKey, dateLimit, mileageLimit);
		dispatchResult();
	}

	@Override
	public void onSuccess() {
		Logger.log(Log.INFO, "ShareCarKeyRestAdapter", "onSuccess()");
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "ShareCarKeyRestAdapter", "onFailed() Message: " + response.message);
	}

}
