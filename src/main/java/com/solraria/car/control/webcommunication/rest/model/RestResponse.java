/*
 * Holds any answer of the booking server in one shape. Each endpoint fills only the fields it
 * sends, and the rest keep their defaults: null for objects and lists, false and 0 for primitives.
 */
package com.solraria.car.control.webcommunication.rest.model;

import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.CustomerObject;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;

import java.util.List;

/**
 * The answer of the web service, read by the rest adapters
 */
public final class RestResponse {
    /**
     * These three are primitives, so they can never be null. When the server omits them, they read
     * as false or 0 and cannot be told apart from sent values.
     */
    public boolean success;
    public int returnCode;
    public int errorCode;
    public String message;
    public Boolean toStart;
    public BookingObject booking;
    public List<BookingObject> bookings;
    public List<TokenObject> tokens;
    public CustomerObject customer;
    public CustomerObject customerInfo;
    public List<ParkingObject> parkings;
    public List<VehicleObject> vehicles;
    public List<VisualStateCarObject> visualStateCars;
    public List<SharedKeyInfo> sharedKeys;
    public ServerPublicKey serverPublicKey;

    /** The server's RSA public key, in hexadecimal */
    public static final class ServerPublicKey {
        public String modulus;
        public String exponent;
    }
}
