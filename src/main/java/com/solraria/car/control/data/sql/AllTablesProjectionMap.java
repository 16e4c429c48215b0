/*
 * Builds a fixed lookup from result column names to table-qualified SQL select expressions
 * covering the bookings, parkings, vehicle and synthesis tables. Every entry is added in the
 * constructor, so an instance is complete as soon as it is created, and nothing else in the class
 * changes it. Each key starts with its table's name, and the narrower projection maps in this
 * package reuse exactly these keys and values for the tables they cover.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

final class AllTablesProjectionMap extends HashMap<String, String> {
	/**
	 * Fixed serialization id, since HashMap is Serializable; changing it makes instances
	 * serialized earlier unreadable by this class.
	 */
	private static final long serialVersionUID = -4786320441013817619L;

	AllTablesProjectionMap() {
		super();
		// Each table's key column is named _id, so it is renamed with AS to a table-prefixed name.
		// This way the result column carries the same name as its key, and the id columns of the
		// joined tables stay distinct; for example, bookings._id comes back as bookings_id.
		put("bookings_id", "bookings._id AS bookings_id");
		// Non-id columns already carry their table prefix in their own names, so qualifying them
		// with the table is enough and no alias is needed; the result column keeps the key's name.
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
		// Parkings entries follow the same rule as bookings: only _id is aliased.
		put("parkings_id", "parkings._id AS parkings_id");
		put("parkings_name", "parkings.parkings_name");
		put("parkings_gpsLong", "parkings.parkings_gpsLong");
		put("parkings_gpsLat", "parkings.parkings_gpsLat");
		// Vehicle entries; vehicle._id becomes vehicle_id, which keeps it apart from plain columns
		// such as bookings_vehicle_id.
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
		// Synthesis entries, where again only synthesis._id is renamed; the rest pass through
		// under their own table-prefixed names.
		put("synthesis_id", "synthesis._id AS synthesis_id");
		put("synthesis_date", "synthesis.synthesis_date");
		put("synthesis_state", "synthesis.synthesis_state");
		put("synthesis_operationCode", "synthesis.synthesis_operationCode");
		put("synthesis_operationState", "synthesis.synthesis_operationState");
		put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
		put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
		put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
		put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
		put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
		put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
		put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
		put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
		put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
		put("synthesis_id_booking", "synthesis.synthesis_id_booking");
		put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
		put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
		put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
		put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
		put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
	}
}
