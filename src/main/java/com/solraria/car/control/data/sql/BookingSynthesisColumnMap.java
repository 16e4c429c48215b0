/*
 * Maps each column name a caller may ask for in a combined bookings and synthesis result to the
 * SQL expression that produces it. The map uses the key-to-expression form that SQLiteQueryBuilder
 * takes as a projection map. The constructor fills in all thirty-five entries, fifteen for
 * bookings and twenty for synthesis, so a new instance is a ready lookup table.
 */
package com.solraria.car.control.data.sql;

import java.util.HashMap;

/**
 * Extending HashMap lets an instance go wherever a Map<String, String> is expected. Being
 * package-private and final, it can only be built inside this package.
 */
final class BookingSynthesisColumnMap extends HashMap<String, String> {
    /**
     * HashMap is Serializable, so this subclass declares its own stream version id.
     */
    private static final long serialVersionUID = -4786320441013817619L;

    BookingSynthesisColumnMap() {
        // Both tables have a primary key called _id, so each one is renamed with AS. Without the
        // alias, both would come back under the same result column name, and a cursor lookup by
        // name could return only one of them.
        this.put("bookings_id", "bookings._id AS bookings_id");
        // Every other key is the stored column name itself, and its value only adds the table
        // qualifier, so the result column keeps the key's name without needing an alias.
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

        // The synthesis _id gets the same renaming, so synthesis_id and bookings_id can both be
        // read from one row by name.
        this.put("synthesis_id", "synthesis._id AS synthesis_id");
        this.put("synthesis_date", "synthesis.synthesis_date");
        this.put("synthesis_state", "synthesis.synthesis_state");
        this.put("synthesis_operationCode", "synthesis.synthesis_operationCode");
        this.put("synthesis_operationState", "synthesis.synthesis_operationState");
        this.put("synthesis_mileageStart", "synthesis.synthesis_mileageStart");
        this.put("synthesis_mileageCurrent", "synthesis.synthesis_mileageCurrent");
        this.put("synthesis_isConnectedToLoader", "synthesis.synthesis_isConnectedToLoader");
        this.put("synthesis_batteryStart", "synthesis.synthesis_batteryStart");
        this.put("synthesis_batteryCurrent", "synthesis.synthesis_batteryCurrent");
        this.put("synthesis_batteryReload", "synthesis.synthesis_batteryReload");
        this.put("synthesis_nextMaintenanceRange", "synthesis.synthesis_nextMaintenanceRange");
        this.put("synthesis_malfunctionIndicatorLamp", "synthesis.synthesis_malfunctionIndicatorLamp");
        this.put("synthesis_checkEngineLamp", "synthesis.synthesis_checkEngineLamp");
        this.put("synthesis_id_booking", "synthesis.synthesis_id_booking");
        this.put("synthesis_vehicle_id", "synthesis.synthesis_vehicle_id");
        this.put("synthesis_gpsLat", "synthesis.synthesis_gpsLat");
        this.put("synthesis_gpsLong", "synthesis.synthesis_gpsLong");
        this.put("synthesis_gpsCaptureDate", "synthesis.synthesis_gpsCaptureDate");
        this.put("synthesis_gpsAccuracy", "synthesis.synthesis_gpsAccuracy");
    }
}
