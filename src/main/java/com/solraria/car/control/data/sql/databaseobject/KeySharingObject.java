/*
 * Holds a key-sharing entry (an expiry, a distance allowance and a destination phone) and converts
 * it to and from a database row under keysharing_ columns. Field names differ from column names:
 * dateLimit maps to keysharing_expiryDate, mileageLimit to keysharing_allowedDistance and
 * destinationPhone to keysharing_destination. This mapping is written out in both getContentValues
 * and populateObjectWithCursor, and the two must stay in step.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

public class KeySharingObject {

    private Long id;
    private String dateLimit;
    private Integer mileageLimit;
    private String destinationPhone;

    public KeySharingObject(){

    }

    public KeySharingObject(Long id, String dateLimit, Integer mileageLimit, String destinationPhone){
        this.id = id;
        this.dateLimit = dateLimit;
        this.mileageLimit = mileageLimit;
        this.destinationPhone = destinationPhone;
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

    public String getDestinationPhone() {
        return destinationPhone;
    }

    public void setDestinationPhone(String destinationPhone) {
        this.destinationPhone = destinationPhone;
    }

    /**
     * Adds an entry only for a non-null field, so an object with only destinationPhone set gives a
     * one-entry map holding keysharing_destination.
     */
    public ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        if(id != null)
            result.put("_id", id);
        if(dateLimit != null)
            result.put("keysharing_expiryDate", dateLimit);
        if(mileageLimit != null)
            result.put("keysharing_allowedDistance", mileageLimit);
        if(destinationPhone != null)
            result.put("keysharing_destination", destinationPhone);

        return result;
    }

    /**
     * Needs a cursor already positioned on a row, and columns are matched case-insensitively. Any
     * field whose column the query lacks keeps its earlier value, so reusing one object for
     * several rows can carry values over from a previous row.
     */
    public void populateObjectWithCursor(Cursor cursor){
        for(int i = 0; i < cursor.getColumnCount(); i++){
            if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("keysharing_expiryDate")){
                dateLimit = cursor.getString(cursor.getColumnIndex("keysharing_expiryDate"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("keysharing_allowedDistance")){
                mileageLimit = cursor.getInt(cursor.getColumnIndex("keysharing_allowedDistance"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("keysharing_destination")){
                destinationPhone = cursor.getString(cursor.getColumnIndex("keysharing_destination"));
            }
        }
    }


}
