/*
 * Maps result column names to table-qualified select expressions for the bookings, parkings and
 * vehicle tables. These are the same entries as in AllTablesProjectionMap, without the synthesis
 * ones. All entries are put in the constructor. Because keys and values match the other maps
 * exactly, a column added to one of these tables has to be added to every map that covers that
 * table for them to stay consistent.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

final class BookingsParkingsVehicleProjectionMap extends HashMap<String, String> {
	/**
	 * Uses the same serial id value as the other projection maps; each class's id is checked only
	 * against serialized data of that same class.
	 */
	private static final long serialVersionUID = -4786320441013817619L;

	BookingsParkingsVehicleProjectionMap() {
		super();
		// Only the three _id columns get an alias; without it the joined result would carry three
		// columns of the same name.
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
		// Vehicle entries follow the parkings ones. HashMap keeps no insertion order, so where an
		// entry sits here does not change the map.
		put("vehicle_id", "vehicle._id AS vehicle_id");
		put("vehicle_brand", "vehicle.vehicle_brand");
		put("vehicle_model", "vehicle.vehicle_model");
		put("vehicle_name", "vehicle.vehicle_name");
		put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
		put("vehicle_type", "vehicle.vehicle_type");
		put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
		put("vehicle_vin", "vehicle.vehicle_vin");
		put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
		put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
		put("vehicle_plate", "vehicle.vehicle_plate");
		put("vehicle_class", "vehicle.vehicle_class");
		put("vehicle_state", "vehicle.vehicle_state");
		put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
		put("vehicle_mileage", "vehicle.vehicle_mileage");
		put("vehicle_startParking", "vehicle.vehicle_startParking");
		put("vehicle_startParking", "vehicle.vehicle_startParking");
		put("vehicle_endParking", "vehicle.vehicle_endParking");
	}
}
