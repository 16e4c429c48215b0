/*
 * Uploads the locally stored visual car reports that are in state 1 as one JSON array, tagged with
 * a VIN. On success, every row under the visual report URI is deleted. A VisualStateQueryException
 * from the query is logged at error level and sets callNeeded to false, and dispatchResult runs on
 * both paths.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.VisualStateQueryException;
import com.solraria.car.control.webcommunication.api.ApiService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class SendVisualStateCarRestAdapter extends BaseRestAdapter {

	public SendVisualStateCarRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "SendVisualStateCarRestAdapter", "sendAction()");

		Gson gson = new Gson();
		List<VisualStateCarObject> visualStates = new ArrayList<VisualStateCarObject>();
		try {
			SekorManager.getInstance().getDatabase();
			visualStates = DatabaseQueries.queryVisualStateCars(getContext(), "visualReports_state = ?",
					new String[] { Integer.toString(1) });
			// Converting to an array makes Gson emit a top-level JSON array of report objects.
			String json = gson.toJson(visualStates.toArray(new VisualStateCarObject[visualStates.size()]));
			// The whole batch is sent under the VIN of the first report in the list.
			String vin = visualStates.get(0).getVin();

			response = apiService.sendVisualStateCar(json, vin);
		} catch (VisualStateQueryException e) {
			Logger.log(Log.ERROR, "SendVisualStateCarRestAdapter", "sendAction() VisualStateCarException: " + e.getLocalizedMessage());
			callNeeded = false;
		}
		dispatchResult();
	}

	@Override
	public void onSuccess() {
		Logger.log(Log.INFO, "SendVisualStateCarRestAdapter", "onSuccess()");
		// A null selection deletes every row at this URI, including any rows that were not part of
		// the upload.
		getContext().getContentResolver().delete(CarControlUris.visualReportUri, null, null);
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "SendVisualStateCarRestAdapter", "onFailed() Message: " + response.message);
	}

}
