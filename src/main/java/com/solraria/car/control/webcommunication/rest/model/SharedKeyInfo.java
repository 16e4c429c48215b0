package com.solraria.car.control.webcommunication.rest.model;

import com.solraria.car.control.data.sql.databaseobject.VehicleObject;

/**
 * A key shared with the user, as the server sends it
 */
public final class SharedKeyInfo {
    public String tempKey;
    /**
     * The limits stay as the server's strings; their users do the parsing.
     */
    public String mileageLimit;
    public String dateLimit;
    public String ownerCellphone;
    public String ownerName;
    public VehicleObject vehicle;
}
