/*
 * Finishes a synthesis once its location is ready. It sets the state to 1, inserts the synthesis
 * into the synthesis table and calls sendSynthesis, then writes the synthesis coordinates onto the
 * booked vehicle's row. The GPS branch of CallBackTask does the same steps inline when the
 * vehicle's own fix is recent and in range.
 */
package com.solraria.car.control.service;

import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.listener.SynthesisListener;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.exceptions.ReturnCodeException;

final class SynthesisCallback implements SynthesisListener {
	final CallBackTask task;
	
	SynthesisCallback(CallBackTask task){
		this.task = task;
	}
	
	@Override
	public final void onSynthesisReady(SynthesisObject synthesis) {
		synthesis.setState(1);
		SekorManager.getInstance().getDatabase();
		DatabaseQueries.insertObject(task.service.getApplicationContext(), "synthesis", synthesis);
		SekorManager.getInstance().sendSynthesis(task.service.getApplicationContext());
		try {
			SekorManager.getInstance().getDatabase();
			DatabaseQueries.updateObject(task.service.getApplicationContext(), "vehicle",
                    new VehicleObject(synthesis.getGpsLat(), synthesis.getGpsLong()),
                    "_id = ?", new String[]{Long.toString(task.service.booking.getVehicleId())});
		} catch(ReturnCodeException e){
			Logger.log(Log.ERROR, "BLEService", "CallBackTask#doInBackground() SekorException: "+e.getLocalizedMessage());
		}
	}

}
