/*
 * Callback interface that receives a SynthesisObject through onSynthesisReady.
 */
package com.solraria.car.control.listener;

import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;

public interface SynthesisListener {
	public void onSynthesisReady (SynthesisObject synthesis);

}
