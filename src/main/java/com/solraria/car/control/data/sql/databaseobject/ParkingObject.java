/*
 * Holds a named parking place with GPS latitude and longitude, read from JSON through the Gson
 * keys name, gpsLat and gpsLong and stored in a database row under parkings_ columns.
 * getContentValues writes the id only as _id, while populateObjectWithCursor also accepts two
 * other id column names, so rows from different queries can fill the same object.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class ParkingObject {

    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("gpsLat")
    private Double gpsLat;
    @SerializedName("gpsLong")
    private Double gpsLong;

    public ParkingObject(){}

    /**
     * The latitude and longitude arguments go to gpsLat and gpsLong, in that order.
     */
    public ParkingObject(Long id, String name, Double latitude, Double longitude){
        this. id = id;
        this.name = name;
        this.gpsLat = latitude;
        this.gpsLong = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLong() {
        return gpsLong;
    }

    public void setGpsLong(Double gpsLong) {
        this.gpsLong = gpsLong;
    }

    /**
     * Skips null fields, so a parking built with only a name writes just parkings_name.
     */
    public ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        if(id != null)
            result.put("_id", id);
        if(name != null)
            result.put("parkings_name", name);
        if(gpsLat != null)
            result.put("parkings_gpsLat", gpsLat);
        if(gpsLong != null)
            result.put("parkings_gpsLong", gpsLong);

        return result;
    }

    public void populateObjectWithCursor(Cursor cursor){
        // Each matching id column overwrites id, so when a cursor has both _id and parkings_id,
        // whichever comes later in the column order wins.
        for(int i = 0; i < cursor.getColumnCount(); i++){
            // the id may arrive under several column names depending on the query
            if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            else if (cursor.getColumnName(i).equalsIgnoreCase("parkings._id")){
                // Reads this column by its position i rather than looking its name up.
                id = cursor.getLong(i);
            }
            else if(cursor.getColumnName(i).equalsIgnoreCase("parkings_id")){
                id = cursor.getLong(cursor.getColumnIndex("parkings_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("parkings_name")){
                name = cursor.getString(cursor.getColumnIndex("parkings_name"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("parkings_gpsLat")){
                gpsLat = cursor.getDouble(cursor.getColumnIndex("parkings_gpsLat"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("parkings_gpsLong")){
                gpsLong = cursor.getDouble(cursor.getColumnIndex("parkings_gpsLong"));
            }
        }
    }

}
