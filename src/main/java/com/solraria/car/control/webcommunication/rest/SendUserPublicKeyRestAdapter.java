/*
 * Sends the user's public key to the server. The modulus and exponent strings are read from the
 * launching intent's extras and passed to ApiService.sendUserPublicKey, and the reply goes to
 * dispatchResult. Success only logs; failure logs the server message.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class SendUserPublicKeyRestAdapter extends BaseRestAdapter {

	public SendUserPublicKeyRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "SendUserPublicKeyRestAdapter", "sendAction()");
		// getStringExtra returns null when the extra is absent, and that null is passed to the API
		// unchanged.
		String modulusKey = getIntent().getStringExtra("modulusKey");
		String exponentKey = getIntent().getStringExtra("exponentKey");
		response = apiService.sendUserPublicKey(modulusKey, exponentKey);
		dispatchResult();
	}

	@Override
	protected void onSuccess() {
		Logger.log(Log.INFO, "SendUserPublicKeyRestAdapter", "onSuccess()");
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "SendUserPublicKeyRestAdapter", "onFailed() Message: " + response.message);
	}

}
