package com.solraria.car.control.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.logging.util.Logger;

/**
 * Manages the state of the background services GPS and shaker.
*/
public final class ServiceStateTool  {

	/**
	 * Sets the state of the GPS Service in the shared preferences.
	 * @param context Context of the Application.
	 * @param state InputServiceState
	 */
	public static void setGpsServiceState(Context context, boolean state)
	{
		Logger.log(Log.DEBUG, "StateTool", "setGPSServiceState() Set to " + state);
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preference.edit();
		// Code that reads this setting must use the exact key string, since it is not shared as a
		// constant.
		editor.putBoolean("gpsServiceState", state);
		// apply() updates memory at once but writes to disk in the background, so the value may be
		// lost if the process dies first.
		editor.apply();
	}
	
	/**
	 * Sets the state of the Shaker Service in the shared preferences.
	 * @param context Context of the Application.
	 * @param state input ServiceState
	 */
	public static void setShakerServiceState(Context context, boolean state)
	{
		Logger.log(Log.DEBUG, "StateTool", "setShakerServiceState() Set to " + state);
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preference.edit();
		// This key must match wherever the shaker state is read. Like the GPS setting, it is
		// written asynchronously through apply().
		editor.putBoolean("shakerServiceState", state);
		editor.apply();
	}
	
}
