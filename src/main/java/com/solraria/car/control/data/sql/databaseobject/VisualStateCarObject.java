/*
 * Holds one picture record of a car's visual state, linked by VIN and plate, and moves it between
 * JSON through Gson, a ContentValues set for writing and a cursor row for reading. The id has no
 * getter or setter. It is filled only by populateObjectWithCursor and written back as _id by
 * getContentValues, so a record read from the database keeps its row id when written again.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class VisualStateCarObject {

    /**
     * Not annotated, so Gson uses the field name id.
     */
    private Long id;
    @SerializedName("vin")
    private String vin;
    @SerializedName("plate")
    private String plate;
    @SerializedName("picturePath")
    private String picturePath;
    @SerializedName("pictureRemarks")
    private String pictureRemarks;

    /**
     * Instantiates a new visual state car object.
     */
    public VisualStateCarObject() {
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPictureRemarks() {
        return pictureRemarks;
    }

    public void setPictureRemarks(String pictureRemarks) {
        this.pictureRemarks = pictureRemarks;
    }

    /**
     * Gets content values.
     *
     * @return the content values
     */
    public ContentValues getContentValues() {
        // Only non-null fields are added; an object made with the empty constructor and no setters
        // yields no entries at all.
        ContentValues contentValues = new ContentValues();
        if (id != null)
            contentValues.put("_id", id);
        if (vin != null)
            contentValues.put("visualReports_carVin", vin);
        if (plate != null)
            contentValues.put("visualReports_plate", plate);
        if (picturePath != null)
            contentValues.put("visualReports_picturePath", picturePath);
        if (pictureRemarks != null)
            contentValues.put("visualReports_pictureRemarks", pictureRemarks);
        return contentValues;
    }

    /**
     * Populate visual state car object with cursor.
     *
     * @param cursor the cursor
     */
    public void populateObjectWithCursor(Cursor cursor) {
        // Matches as the vehicle class does: current row only, names compared ignoring case, and
        // of the three id spellings the one latest in column order wins. visualReports._id is read
        // by position, the others by a fresh name lookup.
        int numberColumns = cursor.getColumnCount();

        for (int i = 0; i < numberColumns; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports._id")) {
                this.id = cursor.getLong(i);
            } else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("visualReports_id"));
            }

            else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports_carVin")) {
                this.vin = cursor.getString(cursor.getColumnIndex("visualReports_carVin"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports_plate")) {
                this.plate = cursor.getString(cursor.getColumnIndex("visualReports_plate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports_picturePath")) {
                this.picturePath = cursor.getString(cursor.getColumnIndex("visualReports_picturePath"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("visualReports_pictureRemarks")) {
                this.pictureRemarks = cursor
                        .getString(cursor.getColumnIndex("visualReports_pictureRemarks"));
            }
        }
    }
}
