package com.solraria.car.control.simcommunication.interfaces;

/**
 * Callback interface class
 * */
public interface SimReceiver {
	/**
	 * The user will implement this.
	 */
	public void OnSimConnected();
}
