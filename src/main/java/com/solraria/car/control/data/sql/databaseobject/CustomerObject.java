/*
 * Holds a customer's support contacts, name and permission flags, and moves them between three
 * forms: JSON fields through the Gson SerializedName keys, a ContentValues map built by
 * getContentValues, and a database row read back by populateObjectWithCursor. The two database
 * methods use the same customerInfo_ column names, so a value written by one is found by the
 * other, and a renamed column must be changed in both. Null fields are left out on write, and
 * columns missing from a cursor leave the matching field unchanged on read.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class CustomerObject {

    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    /**
     * Has no SerializedName, so Gson matches it by the field name id; in the database it is stored
     * under the _id column.
     */
    private Long id;
    @SerializedName("cellphoneSupport")
    private String cellphoneSupport;
    @SerializedName("emailSupport")
    private String emailSupport;
    @SerializedName("isFreeFloatingFleet")
    private Boolean isFreeFloatingFleet;
    /**
     * The JSON key and the database column both say userCanShareKey, while the field and its
     * accessors say canShareKey.
     */
    @SerializedName("userCanShareKey")
    private Boolean canShareKey;
    @SerializedName("vehicleClassAllowed")
    private Boolean vehicleClassAllowed;
    @SerializedName("privateUsageAllowed")
    private Boolean privateUsageAllowed;

    public CustomerObject(){

    }

    /**
     * Leaves firstname and lastname null; they are filled through their setters, by Gson or from a
     * cursor.
     */
    public CustomerObject(Long id, String cellphoneSupport, String emailSupport, Boolean isFreeFloatingFleet, Boolean canShareKey, Boolean vehicleClassAllowed, Boolean privateUsageAllowed){
        this.id = id;
        this.cellphoneSupport = cellphoneSupport;
        this.emailSupport = emailSupport;
        this.isFreeFloatingFleet = isFreeFloatingFleet;
        this.canShareKey = canShareKey;
        this.vehicleClassAllowed = vehicleClassAllowed;
        this.privateUsageAllowed = privateUsageAllowed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCellphoneSupport() {
        return cellphoneSupport;
    }

    public void setCellphoneSupport(String cellphoneSupport) {
        this.cellphoneSupport = cellphoneSupport;
    }

    public String getEmailSupport() {
        return emailSupport;
    }

    public void setEmailSupport(String emailSupport) {
        this.emailSupport = emailSupport;
    }

    public Boolean getIsFreeFloatingFleet() {
        return isFreeFloatingFleet;
    }

    public void setIsFreeFloatingFleet(Boolean isFreeFloatingFleet) {
        this.isFreeFloatingFleet = isFreeFloatingFleet;
    }

    public Boolean getCanShareKey() {
        return canShareKey;
    }

    public void setCanShareKey(Boolean canShareKey) {
        this.canShareKey = canShareKey;
    }

    public Boolean getPrivateUsageAllowed() {
        return privateUsageAllowed;
    }

    public void setPrivateUsageAllowed(Boolean privateUsageAllowed) {
        this.privateUsageAllowed = privateUsageAllowed;
    }

    public Boolean getVehicleClassAllowed() {
        return vehicleClassAllowed;
    }

    public void setVehicleClassAllowed(Boolean vehicleClassAllowed) {
        this.vehicleClassAllowed = vehicleClassAllowed;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * Builds the column-to-value map under the customerInfo_ column names and adds a key only for
     * a non-null field. An object with just id and emailSupport set yields two entries, and an
     * update made with it leaves the other columns as they are. The Boolean flags are put as
     * Boolean values, which Android stores as 1 or 0.
     */
    public ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        if(id != null)
            result.put("_id", id);
        if(cellphoneSupport != null)
            result.put("customerInfo_cellphoneSupport", cellphoneSupport);
        if(firstname != null)
            result.put("customerInfo_firstname", firstname);
        if(lastname != null)
            result.put("customerInfo_lastname", lastname);
        if(emailSupport != null)
            result.put("customerInfo_emailSupport", emailSupport);
        if(isFreeFloatingFleet != null)
            result.put("customerInfo_isFreeFloatingFleet", isFreeFloatingFleet);
        if(canShareKey != null)
            result.put("customerInfo_userCanShareKey", canShareKey);
        if(vehicleClassAllowed != null)
            result.put("customerInfo_vehicleClassAllowed", vehicleClassAllowed);
        if(privateUsageAllowed != null)
            result.put("customerInfo_privateUsageAllowed", privateUsageAllowed);
        return result;
    }

    /**
     * Copies each recognised column of the cursor's current row into its field, so the cursor must
     * already be moved onto a row. Column names are compared case-insensitively and each value is
     * then fetched by name, so a column the query does not return leaves its field as it was.
     */
    public void populateObjectWithCursor(Cursor cursor){
        for(int i = 0; i < cursor.getColumnCount(); i++){
            if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_cellphoneSupport")){
                cellphoneSupport = cursor.getString(cursor.getColumnIndex("customerInfo_cellphoneSupport"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_firstname")){
                firstname = cursor.getString(cursor.getColumnIndex("customerInfo_firstname"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_lastname")){
                lastname = cursor.getString(cursor.getColumnIndex("customerInfo_lastname"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_emailSupport")){
                emailSupport = cursor.getString(cursor.getColumnIndex("customerInfo_emailSupport"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_isFreeFloatingFleet")){
                // Flags are read back as integers: 0 gives false, and any other number, such as
                // the 1 stored for true, gives true.
                isFreeFloatingFleet = cursor.getInt(cursor.getColumnIndex("customerInfo_isFreeFloatingFleet")) !=0;
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_userCanShareKey")){
                canShareKey = cursor.getInt(cursor.getColumnIndex("customerInfo_userCanShareKey")) !=0;
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_vehicleClassAllowed")){
                vehicleClassAllowed = cursor.getInt(cursor.getColumnIndex("customerInfo_vehicleClassAllowed")) !=0;
            }else if(cursor.getColumnName(i).equalsIgnoreCase("customerInfo_privateUsageAllowed")){
                privateUsageAllowed = cursor.getInt(cursor.getColumnIndex("customerInfo_privateUsageAllowed")) !=0;
            }
        }
    }

    @Override
    public String toString() {
        // Prints the support contacts and the four flags but leaves out id, firstname and
        // lastname.
        return "Cellphone: " + cellphoneSupport + ", Email: " + emailSupport + ", Can share key: " + canShareKey + ", Free floating: " + isFreeFloatingFleet + ", Private usage: " + privateUsageAllowed + ", Vehicle class: " + vehicleClassAllowed;
    }


}
