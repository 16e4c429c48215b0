/*
 * Fetches tokens from the server and stores them locally. sendAction assigns the reply from
 * ApiService.getTokens to response and calls dispatchResult. onSuccess inserts each returned token
 * into the tokens table, and onFailed only logs.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.webcommunication.api.ApiService;

public final class TokensRestAdapter extends BaseRestAdapter {

	public TokensRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "TokensRestAdapter", "sendAction()");
		response = apiService.getTokens();
		dispatchResult();
	}

	@Override
	protected void onSuccess() {
		Logger.log(Log.INFO, "TokensRestAdapter", "onSuccess()");
		// Each token gets its own insert. Rows already in the tokens table are neither cleared nor
		// checked for duplicates here.
		for (TokenObject token : response.tokens) {
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.insertObject(getContext(), "tokens", token);
		}
	}

	@Override
	public void onFailed() {
		// Unlike the other adapters, this one logs no server message.
		Logger.log(Log.WARN, "TokensRestAdapter", "onFailed()");
	}
}
