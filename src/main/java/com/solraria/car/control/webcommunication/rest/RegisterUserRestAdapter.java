/*
 * Registers a user on the server with the username, password and GCM registration id taken from
 * the intent, then stores the returned customer info locally. onSuccess tries to update the
 * customerInfo row with _id 1 and falls back to inserting it when the update throws
 * ReturnCodeException. onFailed copies the server message into the result bundle under
 * "customerMessage".
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class RegisterUserRestAdapter extends BaseRestAdapter {

	public RegisterUserRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "RegisterUserRestAdapter", "sendAction()");
		// The extras are what the request sends
		String username = getIntent().getStringExtra("username");
		String password = getIntent().getStringExtra("password");
		String gcmRegId = getIntent().getStringExtra("gcm_regid");

		// The response must be set before dispatchResult(), because the callbacks read it.
		response = apiService.getRegisterUser(username, password, gcmRegId);
		dispatchResult();
	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "RegisterUserRestAdapter", "onSuccess()");
		try {
			SekorManager.getInstance().getDatabase();
			// The update targets only the row with _id 1, so repeated registrations rewrite that
			// one record rather than adding rows. The insert in the catch block runs only when
			// this update throws.
			DatabaseQueries.updateObject(getContext(),
					"customerInfo",
					response.customerInfo,
					"_id = ?",
					new String[] { "1" });
		} catch (ReturnCodeException e) {
			// Update failed, so the customer info is inserted instead
			Logger.log(Log.WARN, "RegisterUserRestAdapter",
					"onSuccess() SekorException on Update: "
							+ e.getLocalizedMessage());
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.insertObject(
					getContext(),
					"customerInfo",
					response.customerInfo);
		}
	}

	@Override
	public final void onFailed() {
		Logger.log(Log.WARN, "RegisterUserRestAdapter", "onFailed() Message: "
				+ response.message);
		// Unlike the other failure handlers shown, this one returns the server message through the
		// result bundle as well as logging it.
		resultBundle.putString("customerMessage", response.message);

	}
}
