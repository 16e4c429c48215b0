/*
 * Carries a token record between JSON, a ContentValues row and a Cursor row. The record holds two
 * token parts, a generation date, date and mileage limits, and a vin. Gson reads the JSON keys
 * named in SerializedName into the fields. getContentValues writes the non-null fields under
 * tokens_ column names, and populateObjectWithCursor reads back whichever of those columns the
 * cursor holds.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens object sql
 */
public class TokenObject {
    /**
     * Has no SerializedName, so Gson maps it by the field name id; in the database it is the _id
     * column.
     */
    private Long id;

    /**
     * The JSON key date fills this field, which is stored in tokens_date_generated.
     */
    @SerializedName("date")
    private String dateGenerated;

    @SerializedName("dateLimit")
    private String dateLimit;

    @SerializedName("mileageLimit")
    private Integer mileageLimit;

    @SerializedName("tokenPart1")
    private String tokenPart1;

    @SerializedName("tokenPart2")
    private String tokenPart2;

    /**
     * Stored in the tokens_vehicle_vin column.
     */
    @SerializedName("vin")
    private String vin;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateGenerated() {
        return dateGenerated;
    }

    public void setDateGenerated(String dateGenerated) {
        this.dateGenerated = dateGenerated;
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

    public String getTokenPart1() {
        return tokenPart1;
    }

    public void setTokenPart1(String tokenPart1) {
        this.tokenPart1 = tokenPart1;
    }

    public String getTokenPart2() {
        return tokenPart2;
    }

    public void setTokenPart2(String tokenPart2) {
        this.tokenPart2 = tokenPart2;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    /**
     * Only non-null fields are added, so a partly filled token updates or inserts just those
     * columns.
     */
    public ContentValues getContentValues(){

        ContentValues insertValues = new ContentValues();

        if(this.id != null){
            insertValues.put("_id", this.id);
        }

        if(this.dateLimit != null){
            insertValues.put("tokens_date_limit", this.dateLimit);
        }

        if(this.mileageLimit != null){
            insertValues.put("tokens_mileage_limit", this.mileageLimit);
        }

        if(this.dateGenerated != null){
            insertValues.put("tokens_date_generated", this.dateGenerated);
        }

        if(this.tokenPart1 != null){
            insertValues.put("tokens_token_part_1", this.tokenPart1);
        }

        if(this.tokenPart2 != null){
            insertValues.put("tokens_token_part_2", this.tokenPart2);
        }

        if(this.vin != null){
            insertValues.put("tokens_vehicle_vin", this.vin);
        }

        return insertValues;

    }

    /**
     * Reads the cursor's current row, which the caller must position first. Column names match
     * case-insensitively, and fields whose columns are absent keep their existing values.
     */
    public void populateObjectWithCursor(Cursor cursor){
        int columnSize = cursor.getColumnCount();

        for(int i = 0; i < columnSize; i++){
            if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_date_limit")){
                this.dateLimit = cursor.getString(cursor.getColumnIndex("tokens_date_limit"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_mileage_limit")){
                this.mileageLimit = cursor.getInt(cursor.getColumnIndex("tokens_mileage_limit"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_date_generated")){
                this.dateGenerated = cursor.getString(cursor.getColumnIndex("tokens_date_generated"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_token_part_1")){
                this.tokenPart1 = cursor.getString(cursor.getColumnIndex("tokens_token_part_1"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_token_part_2")){
                this.tokenPart2 = cursor.getString(cursor.getColumnIndex("tokens_token_part_2"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("tokens_vehicle_vin")){
                this.vin = cursor.getString(cursor.getColumnIndex("tokens_vehicle_vin"));
            }
        }

    }

}
