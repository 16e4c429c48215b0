/*
 * Uploads every locally stored synthesis in state 1 and, once the upload succeeds, marks those
 * same records as state 2. sendAction reads joined synthesis and vehicle rows through the content
 * resolver, serializes them with Gson, stores the server reply in response, and then calls
 * dispatchResult. onSuccess relies on the synthesisObjects field that sendAction filled in. When
 * no rows match, sendAction sets callNeeded to false and still calls dispatchResult.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.exception.DataException;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class SendSynthesisRestAdapter extends BaseRestAdapter {

	private List<SynthesisObject> synthesisObjects;

	public SendSynthesisRestAdapter(Context applicationContext, Intent intent, Bundle resultBundle) {
		super(applicationContext, intent, resultBundle);
	}

	@Override
	public void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "SendSynthesisRestAdapter", "sendAction()");
		try {
			SekorManager.getInstance().getDatabase();
			Context context = getContext();
			// Selects only state 1. onSuccess moves each sent record to state 2, so a record that
			// has been confirmed is not selected again.
			String[] selectionArgs = new String[] { Integer.toString(1) };
			List<SynthesisObject> synthesis = new ArrayList<SynthesisObject>();
			Cursor cursor = context.getContentResolver().query(CarControlUris.synthesisVehicleUri, null,
					"synthesis.synthesis_state = ?", selectionArgs, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				// The message puts the arguments in place of the placeholders, so with the
				// argument "1" it reads "No synthesis with parameters: synthesis.synthesis_state =
				// 1".
				throw new DataException("No synthesis with parameters: "
						+ String.format("synthesis.synthesis_state = ?".replaceAll("\\?", "%s"),
								(Object[]) selectionArgs));
			}
			// Each row holds a synthesis joined with its vehicle
			do {
				SynthesisObject synthesisObject = new SynthesisObject();
				synthesisObject.populateObjectWithCursor(cursor);
				VehicleObject vehicleObject = new VehicleObject();
				// The vehicle is read from the same cursor row as the synthesis, so its fields
				// come from the joined columns.
				vehicleObject.populateObjectWithCursor(cursor);
				synthesisObject.setVehicleObject(vehicleObject);
				synthesis.add(synthesisObject);
			} while (cursor.moveToNext());
			// The cursor is closed only on this path and on the empty path above. An exception
			// thrown while a row is being populated skips this close.
			cursor.close();
			Gson gson = new Gson();
			// Kept in a field so onSuccess marks exactly the rows read here, not rows added after
			// the query.
			synthesisObjects = synthesis;

			String json = gson.toJson(synthesisObjects);

			response = apiService.sendSynthesis(json);
		} catch (DataException e) {
			Logger.log(Log.WARN, "SendSynthesisRestAdapter", "sendAction() SynthesisException::" + e.getLocalizedMessage());
			// A DataException leaves response unassigned here.
			callNeeded = false;
		}
		dispatchResult();
	}

	@Override
	public void onSuccess() {
		Logger.log(Log.INFO, "SendSynthesisRestAdapter", "onSuccess()");

		if (synthesisObjects != null) {
			for (SynthesisObject object : synthesisObjects) {
				// State 2 is written into each in-memory object before its row is updated.
				object.setState(2);
				try {
					SekorManager.getInstance().getDatabase();
					// Each row is matched by its own _id. If one update throws
					// ReturnCodeException, it is logged and the loop moves on to the remaining
					// records.
					DatabaseQueries.updateObject(getContext(), "synthesis", object, "_id = ?",
							new String[] { Long.toString(object.getId().longValue()) });
				} catch (ReturnCodeException e) {
					Logger.log(Log.WARN, "SendSynthesisRestAdapter", "onSuccess() SekorException::" + e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	public void onFailed() {
		Logger.log(Log.WARN, "SendSynthesisRestAdapter", "onFailed() Message: " + response.message);
	}

}
