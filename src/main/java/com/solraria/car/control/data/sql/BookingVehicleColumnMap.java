/*
 * Maps requested column names for a combined bookings and vehicle result to the qualified SQL
 * expression behind each, in the key-to-expression form SQLiteQueryBuilder takes as a projection
 * map. The booking entries are the same as in the bookings-and-synthesis map, and the vehicle
 * columns are added after them.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

/**
 * Package-private and final, so it is built only inside this package. The HashMap base lets it be
 * passed wherever a Map<String, String> is needed.
 */
final class BookingVehicleColumnMap extends HashMap<String, String> {
    /**
     * Declared because HashMap is Serializable. The class name is part of the serialized form as
     * well, so sharing the value with the other map class does not mix the two up.
     */
    private static final long serialVersionUID = -4786320441013817619L;

    BookingVehicleColumnMap() {
        // bookings._id and vehicle._id would both come back as _id, so each gets its own alias.
        this.put("bookings_id", "bookings._id AS bookings_id");
        this.put("bookings_startdate", "bookings.bookings_startdate");
        this.put("bookings_startParking", "bookings.bookings_startParking");
        this.put("bookings_state", "bookings.bookings_state");
        this.put("bookings_id_ext", "bookings.bookings_id_ext");
        this.put("bookings_id_ext_client", "bookings.bookings_id_ext_client");
        this.put("bookings_gpsLong", "bookings.bookings_gpsLong");
        this.put("bookings_gpsLat", "bookings.bookings_gpsLat");
        this.put("bookings_gpsCaptureDate", "bookings.bookings_gpsCaptureDate");
        this.put("bookings_gpsAccuracy", "bookings.bookings_gpsAccuracy");
        this.put("bookings_enddate", "bookings.bookings_enddate");
        this.put("bookings_actiondate", "bookings.bookings_actiondate");
        this.put("bookings_endParking", "bookings.bookings_endParking");
        this.put("bookings_vehicle_id", "bookings.bookings_vehicle_id");
        this.put("bookings_position_details", "bookings.bookings_position_details");
        // This is the second _id alias, which lets vehicle_id sit beside bookings_id in the same
        // row.
        this.put("vehicle_id", "vehicle._id AS vehicle_id");
        // The vehicle keys match the column names of the vehicle table, so each value only
        // prefixes the table name.
        this.put("vehicle_brand", "vehicle.vehicle_brand");
        this.put("vehicle_model", "vehicle.vehicle_model");
        this.put("vehicle_name", "vehicle.vehicle_name");
        this.put("vehicle_serialNumber", "vehicle.vehicle_serialNumber");
        this.put("vehicle_type", "vehicle.vehicle_type");
        this.put("vehicle_lockingSystem", "vehicle.vehicle_lockingSystem");
        this.put("vehicle_vin", "vehicle.vehicle_vin");
        this.put("vehicle_gpsLat", "vehicle.vehicle_gpsLat");
        this.put("vehicle_gpsLong", "vehicle.vehicle_gpsLong");
        this.put("vehicle_plate", "vehicle.vehicle_plate");
        this.put("vehicle_class", "vehicle.vehicle_class");
        this.put("vehicle_state", "vehicle.vehicle_state");
        this.put("vehicle_energyLevel", "vehicle.vehicle_energyLevel");
        this.put("vehicle_mileage", "vehicle.vehicle_mileage");
        this.put("vehicle_startParking", "vehicle.vehicle_startParking");
        this.put("vehicle_startParking", "vehicle.vehicle_startParking");
        this.put("vehicle_endParking", "vehicle.vehicle_endParking");
    }
}
