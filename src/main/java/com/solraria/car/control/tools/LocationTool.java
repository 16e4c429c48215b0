/*
 * Fills a SynthesisObject with timestamps and a position fix, then hands it to a
 * SynthesisListener. requestLocation stamps the object and queues it as a PendingLocationRequest.
 * It then either answers at once from a last known position or asks the LocationManager for one
 * fix, which reaches LocationUpdateListener on the main looper. Both paths end in deliverLocation,
 * which receives the head of the shared FIFO queue. Requests are therefore answered in the order
 * they were queued, whichever fix answers them.
 */
package com.solraria.car.control.tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.listener.SynthesisListener;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;

/*
 * Use GPS service or get last know coordinates of the best provider
 */
public final class LocationTool {

	/**
	 * The pattern gives second precision and a numeric zone offset; requestLocation and
	 * deliverLocation share it for the date and the capture date.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	/**
	 * This queue is package-private so LocationUpdateListener can poll it; each delivery removes
	 * one entry, and a poll on an empty queue returns null, which deliverLocation rejects.
	 */
	Queue<PendingLocationRequest> pendingRequests = new LinkedList<PendingLocationRequest>();
	
	/**
	 * Request current GPS location & post result back to callback.
	 * 
	 * @param context Application Context
	 * @param synthesisObject SynthesisObject
	 * @param callback SynthesisListener
	 * 
	 * @see SynthesisListener
	 */
	public final void requestLocation(Context context, final SynthesisObject synthesisObject, final SynthesisListener callback) {
		Logger.log(Log.VERBOSE, "LocationTool", "getCurrentLocation()");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		synthesisObject.setDate(mDateFormat.format(cal.getTime()));
		
		// The request is queued before any delivery so that the immediate poll on the GPS-off path
		// below finds it.
		pendingRequests.add(new PendingLocationRequest(this, synthesisObject, callback));
		
		Criteria locationCriteria = new Criteria();
		locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);
		locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, no update is requested; the last known location of the best provider for
		// the criteria, enabled or not, is delivered right away and may be null.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {		    
            Location bestLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(locationCriteria, false));
            deliverLocation(bestLocation, pendingRequests.poll());
		}
		else{
			final LocationUpdateListener listener = new LocationUpdateListener(this, context);
        	
        	// One fix is requested; the listener delivers to whichever request is at the queue
        	// head when it fires, not necessarily this one.
        	locationManager.requestSingleUpdate(locationCriteria, listener, Looper.getMainLooper());
		} 
	}

	/**
	 * Add location information to synthesis object and deliver it to callback
	 * @param location current location of user
	 * @param request prepared pending location request with datas
	 */
	final void deliverLocation(Location location, PendingLocationRequest request) {
		// This guard covers an empty queue, where poll returned null, and requests built with null
		// fields; nothing is delivered in those cases.
		if(request==null || request.synthesis == null || request.callback==null) {
			Logger.log(Log.ERROR, "LocationTool", "sendResult() LocationQueue is null");
			return;
		}
		
		Logger.log(Log.VERBOSE, "LocationTool", "sendResult() Send result of location to listener");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		
        // A missing fix is replaced by one with accuracy 0 and coordinates 0.0, 0.0, so the
        // callback still receives numbers.
        if(location==null)
		{
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setAccuracy(0);
			location.setLatitude(0.0);
			location.setLongitude(0.0);
		}
        
		final SynthesisObject synthesisObject = request.synthesis;
		synthesisObject.setGpsAccuracy(location.getAccuracy());
		// The capture date is taken at delivery, so it can be later than the date set in
		// requestLocation by however long the fix took.
		synthesisObject.setGpsCaptureDate(mDateFormat.format(cal.getTime()));
		synthesisObject.setGpsLat(location.getLatitude());
		synthesisObject.setGpsLong(location.getLongitude());
		
		request.callback.onSynthesisReady(synthesisObject);
	}

}
