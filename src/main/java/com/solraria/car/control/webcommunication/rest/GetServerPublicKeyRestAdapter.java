/*
 * Fetches the server's public key through ApiService and, when the reply carries one, copies its
 * modulus and exponent as strings into the shared result bundle under "modulusServerKey" and
 * "exponentServerKey". sendAction stores the reply in the inherited response field and then calls
 * dispatchResult(); onSuccess and onFailed both read that field.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class GetServerPublicKeyRestAdapter extends BaseRestAdapter {

	public GetServerPublicKeyRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "GetServerPublicKeyRestAdapter",
				"sendAction()");
		// The response must be assigned before dispatchResult(), because onSuccess and onFailed read it
		// afterwards.
		response = apiService.getServerPublicKey();
		dispatchResult();
	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "GetServerPublicKeyRestAdapter", "onSuccess()");
		// A successful reply may still lack the key object, and then the bundle gets neither
		// entry, so a reader of the bundle must treat both keys as optional.
		if (response.serverPublicKey != null) {
			resultBundle.putString("modulusServerKey",
					response.serverPublicKey.modulus);
			resultBundle.putString(
					"exponentServerKey",
					response.serverPublicKey.exponent);
		} else {
			Logger.log(Log.WARN, "GetServerPublicKeyRestAdapter",
					"onSuccess() No Server public key received");
		}
	}

	@Override
	public final void onFailed() {
		Logger.log(Log.WARN, "GetServerPublicKeyRestAdapter",
				"onFailed() Message: " + response.message);
	}
}
