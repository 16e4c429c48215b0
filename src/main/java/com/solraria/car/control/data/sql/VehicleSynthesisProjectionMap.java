/*
 * Maps result column names to table-qualified select expressions for the vehicle and synthesis
 * tables. This is the subset of AllTablesProjectionMap without bookings and parkings. The
 * constructor adds every entry. The keys are the same strings used by the wider maps, so a given
 * key names the same expression in each map that contains it.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

final class VehicleSynthesisProjectionMap extends HashMap<String, String> {
	/**
	 * Serialization id for this HashMap subclass; it must stay unchanged for earlier serialized
	 * instances to be read back.
	 */
	private static final long serialVersionUID = -4786320441013817619L;

	VehicleSynthesisProjectionMap() {
		super();
		// vehicle._id is renamed to vehicle_id so that it does not share the name _id with
		// synthesis._id in a joined result.
		put("vehicle_id", "vehicle._id AS vehicle_id");
		put("vehicle_brand", "vehicle.vehicle_brand");
		put("vehicle_model", "vehicle.vehicle_model");
		put("vehicle_name", "vehicle.vehicle_name");
		put("vehicle_type", "vehicle.vehicle_type");
		put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
		put("vehicle_vin", "vehicle.vehicle_vin");
		put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
		// Placed after vehicle_gpsLat here rather than after vehicle_name as in the other maps.
		// HashMap lookups ignore insertion order, so the resulting map is the same.
		put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
		put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
		put("vehicle_plate", "vehicle.vehicle_plate");
		put("vehicle_class", "vehicle.vehicle_class");
		put("vehicle_state", "vehicle.vehicle_state");
		put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
		put("vehicle_mileage", "vehicle.vehicle_mileage");
		put("vehicle_startParking", "vehicle.vehicle_startParking");
		put("vehicle_startParking", "vehicle.vehicle_startParking");
		put("vehicle_endParking", "vehicle.vehicle_endParking");
		// Synthesis entries; synthesis._id becomes synthesis_id, while the remaining columns keep
		// their own table-prefixed names.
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
