/*
 * Receives the single-fix callbacks that LocationTool requests and turns each one into a delivery
 * for the request at the head of the tool's queue. A fix with an accuracy below 50 is used as it
 * is. Otherwise, and for status or provider changes, the system's last known location is used
 * instead. Every callback polls the queue once, so whichever fires first answers the oldest
 * pending request.
 */
package com.solraria.car.control.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;

final class LocationUpdateListener implements LocationListener {

	final LocationTool tool;
	final Context context;
	
	LocationUpdateListener(LocationTool tool, Context context) {
		this.tool = tool;
		this.context = context;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// deliver synthesis object with filled location data to caller
		Logger.log(Log.VERBOSE, "LocationTool", "getCurrentLocation->onLocationChanged()");
    	
    	// check accuracy of received location
    	if(location.getAccuracy() < 50) {
    		// Lower accuracy values mean tighter fixes; for example, an accuracy of 12 passes and
    		// this fix is delivered, while 80 falls to the branch below.
    		this.tool.deliverLocation(location, this.tool.pendingRequests.poll());
    	}
    	else // get last known GPS position if accuracy isn't good enough
    	{
            final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The stored GPS fix can be null or older than the fix just received; deliverLocation
            // turns null into zero coordinates.
            Location lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            
            this.tool.deliverLocation(lastLocation, this.tool.pendingRequests.poll());
    	}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Logger.log(Log.VERBOSE, "LocationTool", "getCurrentLocation->onStatusChanged()");
		
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLoc = lm.getLastKnownLocation(provider);
        
		// A status change also answers a request, using that provider's last known location, so a
		// fix arriving later may find the queue empty.
		this.tool.deliverLocation(lastLoc, this.tool.pendingRequests.poll());
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.log(Log.VERBOSE, "LocationTool", "getCurrentLocation->onProviderEnabled()");
		
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLoc = lm.getLastKnownLocation(provider);
        
		this.tool.deliverLocation(lastLoc, this.tool.pendingRequests.poll());
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.log(Log.VERBOSE, "LocationTool", "getCurrentLocation->onProviderDisabled()");
		
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLoc = lm.getLastKnownLocation(provider);
        
		this.tool.deliverLocation(lastLoc, this.tool.pendingRequests.poll());
	}

}
