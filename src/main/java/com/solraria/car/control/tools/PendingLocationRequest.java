/*
 * Holds one queued location request: the SynthesisObject to fill and the SynthesisListener to
 * notify, together with the LocationTool that queued it.
 */
package com.solraria.car.control.tools;

import com.solraria.car.control.listener.SynthesisListener;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;

final class PendingLocationRequest {

	final LocationTool tool;
	SynthesisObject synthesis;
	SynthesisListener callback;
	
	public PendingLocationRequest(LocationTool tool, SynthesisObject synthesis,	SynthesisListener callback) {
		super();
		this.tool = tool;
		this.synthesis = synthesis;
		this.callback = callback;
	}
}
