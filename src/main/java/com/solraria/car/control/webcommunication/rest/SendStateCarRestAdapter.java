/*
 * Uploads every locally saved car-state report in state 1 as one JSON document, and deletes those
 * reports once the server accepts them. sendAction queries the reports table, builds one JSON
 * object per row inside a "stateCarArray" array, and records each row's _id in reportIds. It then
 * passes the JSON text to ApiService and calls dispatchResult(). When there is nothing to send,
 * the cursor is null, or JSON building fails, callNeeded is cleared instead. onSuccess deletes by
 * the recorded ids, so the list ties the two calls on the same adapter instance together.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.webcommunication.api.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids gathered by sendAction accumulate in the private reportIds list, and nothing in this
 * class clears it. Each instance therefore serves one send followed by its onSuccess or onFailed.
 */
public final class SendStateCarRestAdapter extends BaseRestAdapter {

	// The ids of the reports put in the request, so onSuccess deletes exactly those.
	private final List<String> reportIds = new ArrayList<String>();

	public SendStateCarRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "SendStateCarRestAdapter", "sendAction()");
		try {
			// State 1 marks the reports waiting to be sent. onSuccess filters on the same value,
			// so the two places must stay equal or sent reports would not be deleted.
			String[] selectionArgs = { Integer
					.toString(1) };

			Cursor cursor = getContext().getContentResolver().query(
					CarControlUris.reportUri, null,
					"reports_state = ?",
					selectionArgs, null);
			// A null cursor or zero rows clears callNeeded, so dispatchResult() runs without a request.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// object becomes the request body, of the form {"stateCarArray": [ ... ]},
					// with one element per row added in cursor order.
					JSONObject object = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					do {
						JSONObject jsonStateCar = new JSONObject();
						// The _id is recorded as each row is turned into JSON, which gives
						// onSuccess the exact set of reports that went into this request and no
						// others.
						reportIds.add(cursor.getString(cursor.getColumnIndex("_id")));
						// idBooking, dateState, CleannessExt, CleannessInt and Remarks are written
						// for every row as the raw strings stored in their columns, with no
						// parsing or conversion here.
						jsonStateCar
								.put("idBooking",
										(cursor.getString(cursor
												.getColumnIndex("reports_id_booking"))));

						// The isNull checks make plate and vin optional in the JSON: a NULL column
						// simply leaves that key out of the element.
						if (!cursor.isNull(cursor
								.getColumnIndex("reports_plate"))) {
							jsonStateCar
									.put("plate",
											cursor.getString(cursor
													.getColumnIndex("reports_plate")));
						}
						if (!cursor.isNull(cursor
								.getColumnIndex("reports_carVin"))) {
							jsonStateCar
									.put("vin",
											cursor.getString(cursor
													.getColumnIndex("reports_carVin")));
						}
						cursor.getString(cursor
								.getColumnIndex("reports_carVin"));
						jsonStateCar
								.put("dateState",
										cursor.getString(cursor
												.getColumnIndex("reports_date")));
						jsonStateCar
								.put("CleannessExt",
										cursor.getString(cursor
												.getColumnIndex("reports_cleannessExt")));
						jsonStateCar
								.put("CleannessInt",
										cursor.getString(cursor
												.getColumnIndex("reports_cleannessInt")));
						jsonStateCar
								.put("Remarks",
										cursor.getString(cursor
												.getColumnIndex("reports_remarks")));
						// Each damage flag column is read as text, and only the exact value "1"
						// adds a key. For example, "1" in reports_Front_left_light_damaged yields
						// "Front_left_light_damaged": "true", while "0" leaves that key out
						// entirely, so the server sees only the flags that are set. The value sent
						// is the string "true", not a JSON boolean.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_light_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_left_light_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_light_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_left_light_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_light_not_working"))
								.equals("1")) {
							jsonStateCar.put("Front_left_light_not_working","true");
						}

						// The JSON key is always the column name without its "reports_" prefix.
						// For example, reports_Front_right_light_scuff becomes
						// Front_right_light_scuff. The right front light uses the same three
						// suffixes as the left: _damaged, _scuff and _not_working.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_light_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_right_light_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_light_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_right_light_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_light_not_working"))
								.equals("1")) {
							jsonStateCar.put("Front_right_light_not_working","true");
						}
						// The rear lights repeat the pattern, which makes twelve light flags in
						// all. A row with every light flag at "0" contributes no light keys.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_light_damaged"))
								.equals("1")) {
							jsonStateCar.put("Back_left_light_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_light_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_left_light_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_light_not_working"))
								.equals("1")) {
							jsonStateCar.put("Back_left_light_not_working","true");
						}

						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_light_damaged"))
								.equals("1")) {
							jsonStateCar.put("Back_right_light_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_light_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_right_light_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_light_not_working"))
								.equals("1")) {
							jsonStateCar.put("Back_right_light_not_working","true");
						}

						// Glass flags come in _damaged/_broken pairs per pane. The two checks are
						// independent, so when both columns hold "1", both keys are sent.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Front_glass_broken","true");
						}

						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Back_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Back_glass_broken","true");
						}
						
						// The four side panes (left and right, front and rear) follow the same
						// pair pattern, adding up to eight more keys beside the front and back
						// glass.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_front_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Left_front_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_front_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Left_front_glass_broken","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rear_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Left_rear_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rear_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Left_rear_glass_broken","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_front_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Right_front_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_front_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Right_front_glass_broken","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rear_glass_damaged"))
								.equals("1")) {
							jsonStateCar.put("Right_rear_glass_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rear_glass_broken"))
								.equals("1")) {
							jsonStateCar.put("Right_rear_glass_broken","true");
						}
						
						// The rearview flags pair _damaged with _missing for left, front and
						// right, so up to six keys come from this block.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rearview_damaged"))
								.equals("1")) {
							jsonStateCar.put("Left_rearview_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rearview_missing"))
								.equals("1")) {
							jsonStateCar.put("Left_rearview_missing","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_rearview_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_rearview_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_rearview_missing"))
								.equals("1")) {
							jsonStateCar.put("Front_rearview_missing","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rearview_damaged"))
								.equals("1")) {
							jsonStateCar.put("Right_rearview_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rearview_missing"))
								.equals("1")) {
							jsonStateCar.put("Right_rearview_missing","true");
						}
						
						// Body panels use a _scuff/_battered pair. The left side is checked front
						// to back: front wing, front door, rear door, back wing.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_wing_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_left_wing_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_wing_battered"))
								.equals("1")) {
							jsonStateCar.put("Front_left_wing_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_front_door_scuff"))
								.equals("1")) {
							jsonStateCar.put("Left_front_door_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_front_door_battered"))
								.equals("1")) {
							jsonStateCar.put("Left_front_door_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rear_door_scuff"))
								.equals("1")) {
							jsonStateCar.put("Left_rear_door_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Left_rear_door_battered"))
								.equals("1")) {
							jsonStateCar.put("Left_rear_door_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_wing_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_left_wing_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_wing_battered"))
								.equals("1")) {
							jsonStateCar.put("Back_left_wing_battered","true");
						}
						
						// The right side is checked in the same front-to-back order as the left,
						// giving sixteen panel flags across both sides.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_wing_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_right_wing_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_wing_battered"))
								.equals("1")) {
							jsonStateCar.put("Front_right_wing_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_front_door_scuff"))
								.equals("1")) {
							jsonStateCar.put("Right_front_door_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_front_door_battered"))
								.equals("1")) {
							jsonStateCar.put("Right_front_door_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rear_door_scuff"))
								.equals("1")) {
							jsonStateCar.put("Right_rear_door_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Right_rear_door_battered"))
								.equals("1")) {
							jsonStateCar.put("Right_rear_door_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_wing_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_right_wing_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_wing_battered"))
								.equals("1")) {
							jsonStateCar.put("Back_right_wing_battered","true");
						}
						
						// Bumpers and bonnets, front and back, also use the _scuff/_battered pair,
						// for eight flags.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_bumper_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_bumper_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_bumper_battered"))
								.equals("1")) {
							jsonStateCar.put("Front_bumper_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_bonnet_scuff"))
								.equals("1")) {
							jsonStateCar.put("Front_bonnet_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_bonnet_battered"))
								.equals("1")) {
							jsonStateCar.put("Front_bonnet_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_bumper_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_bumper_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_bumper_battered"))
								.equals("1")) {
							jsonStateCar.put("Back_bumper_battered","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_bonnet_scuff"))
								.equals("1")) {
							jsonStateCar.put("Back_bonnet_scuff","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_bonnet_battered"))
								.equals("1")) {
							jsonStateCar.put("Back_bonnet_battered","true");
						}
						
						// Each wheel has four independent flags: tire flat, tire bursted, rim
						// damaged and hubcap missing. The four wheels therefore give up to sixteen
						// keys.
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_tire_flat"))
								.equals("1")) {
							jsonStateCar.put("Front_left_tire_flat","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_tire_bursted"))
								.equals("1")) {
							jsonStateCar.put("Front_left_tire_bursted","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_rim_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_left_rim_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_left_hubcap_missing"))
								.equals("1")) {
							jsonStateCar.put("Front_left_hubcap_missing","true");
						}
						
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_tire_flat"))
								.equals("1")) {
							jsonStateCar.put("Front_right_tire_flat","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_tire_bursted"))
								.equals("1")) {
							jsonStateCar.put("Front_right_tire_bursted","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_rim_damaged"))
								.equals("1")) {
							jsonStateCar.put("Front_right_rim_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Front_right_hubcap_missing"))
								.equals("1")) {
							jsonStateCar.put("Front_right_hubcap_missing","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_tire_flat"))
								.equals("1")) {
							jsonStateCar.put("Back_left_tire_flat","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_tire_bursted"))
								.equals("1")) {
							jsonStateCar.put("Back_left_tire_bursted","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_rim_damaged"))
								.equals("1")) {
							jsonStateCar.put("Back_left_rim_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_left_hubcap_missing"))
								.equals("1")) {
							jsonStateCar.put("Back_left_hubcap_missing","true");
						}
						
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_tire_flat"))
								.equals("1")) {
							jsonStateCar.put("Back_right_tire_flat","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_tire_bursted"))
								.equals("1")) {
							jsonStateCar.put("Back_right_tire_bursted","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_rim_damaged"))
								.equals("1")) {
							jsonStateCar.put("Back_right_rim_damaged","true");
						}
						if (cursor
								.getString(
										cursor.getColumnIndex("reports_Back_right_hubcap_missing"))
								.equals("1")) {
							jsonStateCar.put("Back_right_hubcap_missing","true");
						}


						// Every completed row becomes one array element, even when no flag is set,
						// so the array holds one entry per id in reportIds. A row with all 70 flag
						// columns at "1" would carry 70 flag keys beside its plain fields.
						jsonArray.put(jsonStateCar);

					} while (cursor.moveToNext());
					// The array sits under the single key "stateCarArray". toString() turns the
					// whole object into the text that getSendStateCar receives.
					object.put("stateCarArray", jsonArray);
					// response is assigned only on this branch. On the no-rows, null-cursor and
					// JSON-error paths it is left unchanged, and callNeeded is false instead.
					response = apiService.getSendStateCar(object.toString());
				} else {
					callNeeded = false;
				}
				// The cursor is closed here after the loop, on both the rows and the no-rows
				// branch.
				cursor.close();
			} else {
				callNeeded = false;
			}

		} catch (JSONException jsonException) {
			Logger.log(Log.ERROR, "SendStateCarRestAdapter",
					"onSuccess() JSONException: "
							+ jsonException.getLocalizedMessage());
			// A JSON failure abandons the whole batch, not only the row being built. No rows are
			// changed here, so every report stays in state 1 in the table.
			callNeeded = false;
		}
		// This runs on every path. callNeeded decides whether dispatchResult() really calls the server.
		dispatchResult();
	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "SendStateCarRestAdapter", "onSuccess()");
		// Filtering on state as well as _id means that a sent report whose state has moved away
		// from 1 since the query is not deleted.
		final String[] selectionArgs = new String[] { Integer
				.toString(1) };
		// After a successful send, each state 1 report that was sent is deleted. A report added in
		// state 1 during the request stays for the next send.
		for (String reportId : reportIds) {
			// One delete is issued per recorded id. With an empty reportIds list, the loop issues
			// no delete at all.
			getContext().getContentResolver().delete(CarControlUris.reportUri,
					"reports_state = ? AND _id = ?", new String[] { selectionArgs[0], reportId });
		}
	}

	@Override
	public final void onFailed() {
		// Nothing is deleted on failure, so the state 1 reports remain in the table and the next
		// sendAction query includes them again.
		Logger.log(Log.WARN, "SendStateCarRestAdapter", "onFailed() Message: "
				+ response.message);
	}
}
