/*
 * Maps result column names to table-qualified select expressions for the bookings and parkings
 * tables only. It holds the same keys and values as the matching entries of
 * AllTablesProjectionMap. The constructor fills every entry, so an instance needs no further
 * setup.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

final class BookingsParkingsProjectionMap extends HashMap<String, String> {
	private static final long serialVersionUID = -4786320441013817619L;

	BookingsParkingsProjectionMap() {
		super();
		// Both tables have an _id column, so each is renamed with AS to its table-prefixed key;
		// for example, parkings._id becomes parkings_id.
		put("bookings_id", "bookings._id AS bookings_id");
		put("bookings_startdate", "bookings.bookings_startdate");
		put("bookings_startParking", "bookings.bookings_startParking");
		put("bookings_state", "bookings.bookings_state");
		put("bookings_id_ext", "bookings.bookings_id_ext");
		put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
		put("bookings_gpsLong", "bookings.bookings_gpsLong");
		put("bookings_gpsLat", "bookings.bookings_gpsLat");
		put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
		put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
		put("bookings_enddate", "bookings.bookings_enddate");
		put("bookings_actiondate", "bookings.bookings_actiondate");
		put("bookings_endParking", "bookings.bookings_endParking");
		put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
		put("bookings_position_details", "bookings.bookings_position_details");
		put("parkings_id", "parkings._id AS parkings_id");
		put("parkings_name", "parkings.parkings_name");
		put("parkings_gpsLong", "parkings.parkings_gpsLong");
		put("parkings_gpsLat", "parkings.parkings_gpsLat");
	}
}
