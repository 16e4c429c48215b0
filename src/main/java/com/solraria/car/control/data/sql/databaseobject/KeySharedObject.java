/*
 * Carries the limits attached to a shared key (an expiry value, a mileage cap, the vehicle VIN and
 * the owner's name and cellphone) between the app and a database row whose columns start with
 * sharedkeys_. getContentValues writes the fields and populateObjectWithCursor reads them back
 * under the same column names, so both must change together. Null fields are not written, and
 * columns a query does not return leave their fields untouched.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

public class KeySharedObject {

    private Long id;
    /**
     * Kept as the string stored in the column; no date parsing or checking is done here.
     */
    private String dateLimit;
    private Integer mileageLimit;
    private String vin;
    private String ownerName;
    private String ownerCellphone;

    public KeySharedObject(){
    }

    /**
     * Takes ownerCellphone before ownerName, the reverse of the field order, so callers must pass
     * the phone number as the fifth argument.
     */
    public KeySharedObject(Long id, String dateLimit, Integer mileageLimit, String vin, String ownerCellphone, String ownerName){
        this.id = id;
        this.dateLimit = dateLimit;
        this.mileageLimit = mileageLimit;
        this.vin = vin;
        this.ownerName = ownerName;
        this.ownerCellphone = ownerCellphone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public void setDateLimit(String dateLimit) {
        this.dateLimit = dateLimit;
    }

    public Integer getMileageLimit() {
        return mileageLimit;
    }

    public void setMileageLimit(Integer mileageLimit) {
        this.mileageLimit = mileageLimit;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerCellphone() {
        return ownerCellphone;
    }

    public void setOwnerCellphone(String ownerCellphone) {
        this.ownerCellphone = ownerCellphone;
    }

    /**
     * Puts only non-null fields, so a null mileageLimit writes no sharedkeys_mileageLimit entry
     * rather than a zero. The vin field is stored in the sharedkeys_vehicleVIN column.
     */
    public ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        if(id != null)
            result.put("_id", id);
        if(dateLimit != null)
            result.put("sharedkeys_dateLimit", dateLimit);
        if(mileageLimit != null)
            result.put("sharedkeys_mileageLimit", mileageLimit);
        if(vin != null)
            result.put("sharedkeys_vehicleVIN", vin);
        if(ownerName != null)
            result.put("sharedkeys_ownerName", ownerName);
        if(ownerCellphone != null)
            result.put("sharedkeys_ownerCellphone", ownerCellphone);

        return result;
    }

    /**
     * Reads the cursor's current row, which the caller must already have moved to. Each column
     * name is compared case-insensitively, and unknown columns are skipped.
     */
    public void populateObjectWithCursor(Cursor cursor){
        for(int i = 0; i < cursor.getColumnCount(); i++){
            if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_dateLimit")){
                dateLimit = cursor.getString(cursor.getColumnIndex("sharedkeys_dateLimit"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_mileageLimit")){
                mileageLimit = cursor.getInt(cursor.getColumnIndex("sharedkeys_mileageLimit"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_vehicleVIN")){
                vin = cursor.getString(cursor.getColumnIndex("sharedkeys_vehicleVIN"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_ownerName")){
                ownerName = cursor.getString(cursor.getColumnIndex("sharedkeys_ownerName"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_ownerCellphone")){
                ownerCellphone = cursor.getString(cursor.getColumnIndex("sharedkeys_ownerCellphone"));
            }
        }
    }

}
