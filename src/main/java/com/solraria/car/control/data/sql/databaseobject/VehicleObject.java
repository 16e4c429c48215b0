/*
 * Holds one vehicle's data and moves it between three forms: JSON through Gson field names, SQLite
 * rows through getContentValues and populateObjectWithCursor, and a few flags in the app's default
 * shared preferences. The column names used when writing are the same ones matched when reading,
 * except that reading also accepts the id under "vehicle._id" and "vehicle_id". Event handling is
 * split. setEventByte keeps the status and forwards it to the current last synthesis object.
 * processEventByteOnVehicle turns a finished lock, unlock, start or stop into a stored doors or
 * motor state. The event and synthesis fields are never written to the database.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.data.objects.OperationStatus;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VehicleObject {

    private static final String TAG = "VehicleObject";
    /**
     * Preference keys written by setVehicleMotorState and setVehicleDoorsState; renaming one
     * leaves values stored earlier under the old key unread.
     */
    private static final String PREFERENCE_KEY_VEHICLE_MOTOR_STATE = "vehicleMotorState";
    private static final String PREFERENCE_KEY_VEHICLE_DOORS_STATE = "vehicleDoorsState";

    /**
     * Row id, stored in column _id. Without an annotation Gson uses the field name itself, as it
     * also does for state, endParkingName and serialNumber.
     */
    private Long id;
    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private Integer type;
    @SerializedName("lockingSystem")
    private Integer lockingSystem;
    @SerializedName("vin")
    private String vin;
    @SerializedName("gpsLat")
    private Double gpsLat;
    @SerializedName("gpsLong")
    private Double gpsLong;
    @SerializedName("plate")
    private String plate;
    /**
     * Serialized as vehicleClass in JSON and stored as column vehicle_class, so the Java name
     * matches neither.
     */
    @SerializedName("vehicleClass")
    private Integer classType;
    private Integer state;
    @SerializedName("energyLevel")
    private Integer energyLevel;
    @SerializedName("mileage")
    private Integer mileage;
    /**
     * The JSON key parking fills only the start parking name; the end parking name is not
     * annotated and uses its field name.
     */
    @SerializedName("parking")
    private String startParkingName;
    private String endParkingName;
    /**
     * Not a parameter of the full constructor, so it stays null until setSerialNumber or
     * populateObjectWithCursor sets it.
     */
    private String serialNumber;
    /**
     * Starts as a fresh OperationStatus, so getEventByte returns an object even before any event
     * arrives.
     */
    private OperationStatus eventByte = new OperationStatus();
    /**
     * Created eagerly because setEventByte forwards to it without checking for null.
     */
    private SynthesisObject lastSynthesisObject = new SynthesisObject();
    /**
     * The getter and setter hand out and take in this list by reference, so callers share it with
     * this object.
     */
    private List<SynthesisObject> synthesisObjects = new ArrayList<SynthesisObject>();

    /**
     * Instantiates a new Vehicle object.
     */
    public VehicleObject() {
    }

    /**
     * Builds a position-only vehicle; every other field stays null, so getContentValues yields
     * just the two coordinate entries.
     */
    public VehicleObject(Double gpsLat, Double gpsLong) {
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
    }

    /**
     * Instantiates a new Vehicle object.
     *
     * @param id               the id
     * @param brand            the brand
     * @param model            the model
     * @param name             the name
     * @param type             the type
     * @param lockingSystem    the locking system
     * @param vin              the vin
     * @param gpsLat           the gps lat
     * @param gpsLong          the gps long
     * @param plate            the plate
     * @param classType        the class type
     * @param state            the state
     * @param energyLevel      the energy level
     * @param mileage          the mileage
     * @param startParkingName the start parking name
     * @param endParkingName   the end parking name
     */
    public VehicleObject(Long id, String brand, String model,
                         String name, Integer type, Integer lockingSystem, String vin,
                         Double gpsLat, Double gpsLong, String plate, Integer classType, Integer state,
                         Integer energyLevel, Integer mileage, String startParkingName,
                         String endParkingName) {
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.name = name;
        this.type = type;
        this.lockingSystem = lockingSystem;
        this.vin = vin;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.plate = plate;
        this.classType = classType;
        this.state = state;
        this.energyLevel = energyLevel;
        this.mileage = mileage;
        this.startParkingName = startParkingName;
        this.endParkingName = endParkingName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLockingSystem() {
        return lockingSystem;
    }

    public void setLockingSystem(Integer lockingSystem) {
        this.lockingSystem = lockingSystem;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Integer getClassType() {
        return classType;
    }

    public void setClassType(Integer classType) {
        this.classType = classType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getEnergyLevel() {
        return energyLevel;
    }

    public void setEnergyLevel(Integer energyLevel) {
        this.energyLevel = energyLevel;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public String getStartParkingName() {
        return startParkingName;
    }

    public void setStartParkingName(String startParkingName) {
        this.startParkingName = startParkingName;
    }

    public String getEndParkingName() {
        return endParkingName;
    }

    public void setEndParkingName(String endParkingName) {
        this.endParkingName = endParkingName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<SynthesisObject> getSynthesisObjects() {
        return synthesisObjects;
    }

    public void setSynthesisObjects(List<SynthesisObject> synthesisObjects) {
        this.synthesisObjects = synthesisObjects;
    }

    public SynthesisObject getLastSynthesisObject() {
        return lastSynthesisObject;
    }

    public void setLastSynthesisObject(SynthesisObject lastSynthesisObject) {
        this.lastSynthesisObject = lastSynthesisObject;
    }

    public OperationStatus getEventByte() {
        return eventByte;
    }

    public void setEventByte(OperationStatus eventByte) {
        Logger.log(Log.DEBUG, TAG, "setEventByte() Set EventByte : " + eventByte.toString());
        this.eventByte = eventByte;

        // The event goes to whichever synthesis object is held at this moment; one set later
        // through setLastSynthesisObject does not receive this event.
        lastSynthesisObject.setOperationCodeAndState(eventByte);
    }

    /**
     * Stores the motor state (1 = started) in the default shared preferences.
     */
    public void setVehicleMotorState(Context context, int internalState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Any value other than 1 is logged as Stopped, including the 2 that
        // processEventByteOnVehicle passes for a stop.
        Logger.log(Log.DEBUG, TAG, "setVehicleMotorState() Set vehicle motor state to: " + (internalState == 1 ? "Started" : "Stopped"));
        sharedPreferencesEditor.putInt(PREFERENCE_KEY_VEHICLE_MOTOR_STATE, internalState);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        sharedPreferencesEditor.apply();
    }

    /**
     * Stores the doors state (1 = locked) in the default shared preferences.
     */
    public void setVehicleDoorsState(Context context, int internalState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Any value other than 1 is logged as Unlocked, matching the 2 that
        // processEventByteOnVehicle passes for an unlock.
        Logger.log(Log.DEBUG, TAG, "setVehicleDoorsState() Set vehicle doors state to: " + (internalState == 1 ? "Locked" : "Unlocked"));
        sharedPreferencesEditor.putInt(PREFERENCE_KEY_VEHICLE_DOORS_STATE, internalState);
        sharedPreferencesEditor.apply();
    }

    /**
     * Stores whether a vehicle is connected in the default shared preferences.
     */
    public void setConnectedToVehicle(Context context, boolean connected) {
        Logger.log(Log.DEBUG, TAG, "setConnectedToVehicle() Set to " + connected);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // This key is an inline literal rather than one of the class constants, so a reader must
        // use the same spelling.
        sharedPreferencesEditor.putBoolean("isConnectedToVehicle", connected);
        sharedPreferencesEditor.apply();
    }

    /**
     * Updates the stored doors or motor state from the given event byte.
     */
    public void processEventByteOnVehicle(Context context, OperationStatus eventByte) {
        Logger.log(Log.DEBUG, TAG, "processEventByteOnVehicle() Set EventByte : " + eventByte.toString());

        // Lock and unlock count only with STATUS_DONE, while start and stop count only with
        // STATUS_OK; any other pair leaves both stored states unchanged. For example,
        // OPERATION_LOCK with STATUS_OK stores nothing.
        if (eventByte.getOperation() == OperationStatus.OPERATION_LOCK && eventByte.getStatus() == OperationStatus.STATUS_DONE) {
            setVehicleDoorsState(context, 1);
        }
        else if (eventByte.getOperation() == OperationStatus.OPERATION_UNLOCK && eventByte.getStatus() == OperationStatus.STATUS_DONE) {
            // 2 marks the doors as unlocked, as opposed to 1 for locked.
            setVehicleDoorsState(context, 2);
        }
        else if (eventByte.getOperation() == OperationStatus.OPERATION_START_ENGINE && eventByte.getStatus() == OperationStatus.STATUS_OK) {
            setVehicleMotorState(context, 1);
        }
        else if (eventByte.getOperation() == OperationStatus.OPERATION_STOP && eventByte.getStatus() == OperationStatus.STATUS_OK) {
            // 2 marks the motor as stopped, as opposed to 1 for started.
            setVehicleMotorState(context, 2);
        }
    }

    /**
     * Gets content values.
     *
     * @return the content values
     */
    public ContentValues getContentValues() {
        // Only non-null fields are put. On an update, a null field therefore leaves its column as
        // it is instead of clearing it.
        ContentValues contentValues = new ContentValues();
        if (id != null)
            contentValues.put("_id", id);
        if (brand != null)
            contentValues.put("vehicle_brand", brand);
        if (model != null)
            contentValues.put("vehicle_model", model);
        if (name != null)
            contentValues.put("vehicle_name", name);
        if (type != null)
            contentValues.put("vehicle_type", type);
        if (lockingSystem != null)
            contentValues.put("vehicle_lockingSystem", lockingSystem);
        if (vin != null)
            contentValues.put("vehicle_vin", vin);
        if (gpsLat != null)
            contentValues.put("vehicle_gpsLat", gpsLat);
        if (gpsLong != null)
            contentValues.put("vehicle_gpsLong", gpsLong);
        // The serial number is written even though the full constructor never sets it, so it
        // appears only after a setter or cursor read.
        if (serialNumber != null)
            contentValues.put("vehicle_serialNumber", serialNumber);
        if (plate != null)
            contentValues.put("vehicle_plate", plate);
        if (classType != null)
            contentValues.put("vehicle_class", classType);
        if (state != null)
            contentValues.put("vehicle_state", state);
        if (energyLevel != null)
            contentValues.put("vehicle_energyLevel", energyLevel);
        if (mileage != null)
            contentValues.put("vehicle_mileage", mileage);
        if (startParkingName != null)
            contentValues.put("vehicle_startParking", startParkingName);
        if (endParkingName != null)
            contentValues.put("vehicle_endParking", endParkingName);
        return contentValues;
    }

    /**
     * Populate vehicle object with cursor.
     *
     * @param cursor the cursor
     */
    public void populateObjectWithCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must already have moved it onto a row.
        // Columns with other names are ignored, and fields with no matching column keep their
        // previous values.
        int numberColumns = cursor.getColumnCount();

        // Names are compared ignoring case, so a column called VEHICLE_BRAND also matches.
        for (int i = 0; i < numberColumns; i++) {
            // Three id spellings are accepted. If a row carries more than one, the one latest in
            // column order wins.
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                // getColumnIndex returns the first column with this name, which can differ from i
                // when a joined query returns the name twice.
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle._id")) {
                // The table-qualified name is read by its position i rather than looked up again
                // by name.
                this.id = cursor.getLong(i);
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("vehicle_id"));
            }

            else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_brand")) {
                this.brand = cursor.getString(cursor.getColumnIndex("vehicle_brand"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_model")) {
                this.model = cursor.getString(cursor.getColumnIndex("vehicle_model"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_name")) {
                this.name = cursor.getString(cursor.getColumnIndex("vehicle_name"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_serialNumber")) {
                this.serialNumber = cursor.getString(cursor.getColumnIndex("vehicle_serialNumber"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_type")) {
                // getInt returns a primitive, so no null check happens here and this loop never
                // sets the boxed field to null; the other numeric fields read the same way.
                this.type = cursor.getInt(cursor.getColumnIndex("vehicle_type"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_lockingSystem")) {
                this.lockingSystem = cursor.getInt(cursor.getColumnIndex("vehicle_lockingSystem"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_vin")) {
                this.vin = cursor.getString(cursor.getColumnIndex("vehicle_vin"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_gpsLat")) {
                this.gpsLat = cursor.getDouble(cursor.getColumnIndex("vehicle_gpsLat"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_gpsLong")) {
                this.gpsLong = cursor.getDouble(cursor.getColumnIndex("vehicle_gpsLong"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_plate")) {
                this.plate = cursor.getString(cursor.getColumnIndex("vehicle_plate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_class")) {
                this.classType = cursor.getInt(cursor.getColumnIndex("vehicle_class"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_state")) {
                this.state = cursor.getInt(cursor.getColumnIndex("vehicle_state"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_energyLevel")) {
                this.energyLevel = cursor.getInt(cursor.getColumnIndex("vehicle_energyLevel"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_mileage")) {
                this.mileage = cursor.getInt(cursor.getColumnIndex("vehicle_mileage"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_startParking")) {
                this.startParkingName = cursor.getString(cursor.getColumnIndex("vehicle_startParking"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("vehicle_endParking")) {
                this.endParkingName = cursor.getString(cursor.getColumnIndex("vehicle_endParking"));
            }
        }
    }

}
