/*
 * Holds one vehicle status snapshot and moves it between three forms: a hex-encoded frame decoded
 * by createFromRawString, a ContentValues row built by getContentValues, and a Cursor row read
 * back by populateObjectWithCursor. setOperationCodeAndState turns an OperationStatus into the
 * operation code and state strings that are stored with the snapshot. Fields are boxed, so null
 * means unknown. The writer skips null fields and the reader sets only fields whose columns the
 * cursor holds, so a partly filled object or a partial projection leaves the other fields as they
 * were. The decoded engine, door and lamp flags stay in memory only, because neither database
 * method writes or reads them.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.solraria.car.control.data.objects.OperationStatus;

/**
 * Synthesis object sql
 */
public class SynthesisObject {
    /**
     * Written as the _id column; when null, _id is left out of the ContentValues entirely.
     */
    private Long id;
	private String date;
    private Integer state;
    /**
     * Both mileage fields come from 3-byte frame fields, so decoded values range from 0 to
     * 16777215 (0xFFFFFF).
     */
    private Integer mileageStart;
	private Integer mileageCurrent;
	private Boolean isConnectedToLoader;
	/**
	 * Energy fields decoded from a frame keep only the low 7 bits of their byte, so they range
	 * from 0 to 127.
	 */
	private Integer energyStart;
	private Integer energyCurrent;
	private Integer energyReload;
	/**
	 * Decoded from a 2-byte frame field, so it ranges from 0 to 65535.
	 */
	private Integer energyToEmpty;
	private Integer nextMaintenanceRange;
	private Integer idBooking;
	private Long vehicleId;
	private Double gpsLat;
	private Double gpsLong;
    /**
     * Set only through its setter; neither getContentValues nor populateObjectWithCursor reads or
     * writes it.
     */
    private VehicleObject vehicleObject;
    private Float gpsAccuracy;
    private String gpsCaptureDate;
    /**
     * Filled by setOperationCodeAndState or by the cursor reader, and persisted as
     * synthesis_operationCode and synthesis_operationState.
     */
    private String operationCode;
    private String operationState;
    /**
     * These four flags are filled only by createFromRawString and have no database column in this
     * class.
     */
    private Boolean isEngineRunning;
    private Boolean isDoorsLocked;
    private Boolean checkEngineLamp;
    private Boolean malfunctionIndicatorLamp;


    public SynthesisObject(){
	}
	
	/**
	 * Leaves GPS accuracy, GPS capture date, the operation strings, vehicleObject and the engine,
	 * door and lamp flags null.
	 */
	public SynthesisObject(Long id,
						   String date,
						   Integer state,
						   Integer mileageStart,
						   Integer mileageCurrent,
						   Boolean isConnectedToLoader,
						   Integer energyStart,
						   Integer energyCurrent,
						   Integer energyReload,
						   Integer energyToEmpty,
						   Integer nextMaintenanceRange,
						   Integer idBooking,
						   Long vehicleId,
						   Double gpsLat,
						   Double gpsLong) {
        this.id = id;
		this.date = date;
		this.state = state;
		this.mileageStart = mileageStart;
		this.mileageCurrent = mileageCurrent;
		this.isConnectedToLoader = isConnectedToLoader;
		this.energyStart = energyStart;
		this.energyCurrent = energyCurrent;
		this.energyReload = energyReload;
		this.energyToEmpty = energyToEmpty;
		this.nextMaintenanceRange = nextMaintenanceRange;
		this.idBooking = idBooking;
		this.vehicleId = vehicleId;
		this.gpsLat = gpsLat;
		this.gpsLong = gpsLong;
	}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getMileageStart() {
		return mileageStart;
	}
	public void setMileageStart(Integer mileageStart) {
		this.mileageStart = mileageStart;
	}
	public Integer getMileageCurrent() {
		return mileageCurrent;
	}
	public void setMileageCurrent(Integer mileageCurrent) {
		this.mileageCurrent = mileageCurrent;
	}
	public Boolean getIsConnectedToLoader() {
		return isConnectedToLoader;
	}
	public void setIsConnectedToLoader(Boolean isConnectedToLoader) {
		this.isConnectedToLoader = isConnectedToLoader;
	}
	public Integer getEnergyStart() {
		return energyStart;
	}
	public void setEnergyStart(Integer energyStart) {
		this.energyStart = energyStart;
	}
	public Integer getEnergyCurrent() {
		return energyCurrent;
	}
	public void setEnergyCurrent(Integer energyCurrent) {
		this.energyCurrent = energyCurrent;
	}
	public Integer getEnergyReload() {
		return energyReload;
	}
	public void setEnergyReload(Integer energyReload) {
		this.energyReload = energyReload;
	}
	public Integer getEnergyToEmpty() {
		return energyToEmpty;
	}
	public void setEnergyToEmpty(Integer energyToEmpty) {
		this.energyToEmpty = energyToEmpty;
	}
	public Integer getNextMaintenanceRange() {
		return nextMaintenanceRange;
	}
	public void setNextMaintenanceRange(Integer nextMaintenanceRange) {
		this.nextMaintenanceRange = nextMaintenanceRange;
	}
	public Integer getIdBooking() {
		return idBooking;
	}
	public void setIdBooking(Integer idBooking) {
		this.idBooking = idBooking;
	}
	public Long getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(Long vehicleId) {
		this.vehicleId = vehicleId;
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

    public VehicleObject getVehicleObject() {
        return vehicleObject;
    }
    public void setVehicleObject(VehicleObject vehicleObject) {
        this.vehicleObject = vehicleObject;
    }

    public Float getGpsAccuracy() {
        return gpsAccuracy;
    }
    public void setGpsAccuracy(Float gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public String getGpsCaptureDate() {
        return gpsCaptureDate;
    }
    public void setGpsCaptureDate(String gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public String getOperationCode() {
        return operationCode;
    }
    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOperationState() {
        return operationState;
    }
    public void setOperationState(String operationState) {
        this.operationState = operationState;
    }

    public Boolean getIsEngineRunning() {
        return isEngineRunning;
    }
    public void setIsEngineRunning(Boolean isEngineRunning) {
        this.isEngineRunning = isEngineRunning;
    }

    public Boolean getIsDoorsLocked() {
        return isDoorsLocked;
    }
    public void setIsDoorsLocked(Boolean isDoorsLocked) {
        this.isDoorsLocked = isDoorsLocked;
    }

    public Boolean getCheckEngineLamp() {
        return checkEngineLamp;
    }
    public void setCheckEngineLamp(Boolean checkEngineLamp) {
        this.checkEngineLamp = checkEngineLamp;
    }

    public Boolean getMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }
    public void setMalfunctionIndicatorLamp(Boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    /**
     * Maps the operation to a code (DOORS or ENGINE) and the status to a state word, adding the
     * _KO suffix when the status is not a success. A null argument leaves both fields as they
     * were.
     */
    public void setOperationCodeAndState(OperationStatus operationStatus){

        if(operationStatus != null){

            // Case labels must be compile-time constants, so the OperationStatus values used here
            // are constants. An operation matching none of the four cases changes neither field.
            switch(operationStatus.getOperation()) {



                case OperationStatus.OPERATION_UNLOCK: //Open doors

                    this.operationCode = "DOORS";

                    // STATUS_OK falls through into STATUS_DONE, so both statuses give the plain
                    // state. Every other status gives the _KO form; for example, an unlock with
                    // any other status yields DOORS and OPEN_KO.
                    switch(operationStatus.getStatus()){ //Status 4 or 10 means success, anything else is KO

                        case OperationStatus.STATUS_OK:

                        case OperationStatus.STATUS_DONE:

                            this.operationState = "OPEN";

                            break;

                        default:

                            this.operationState = "OPEN_KO";

                            break;
                    }

                    break;

                case OperationStatus.OPERATION_LOCK: //Close doors

                    // Lock and unlock share the DOORS code, so only the state string tells them
                    // apart.
                    this.operationCode = "DOORS";

                    switch(operationStatus.getStatus()){

                        case OperationStatus.STATUS_OK:

                        case OperationStatus.STATUS_DONE:

                            this.operationState = "CLOSE";

                            break;

                        default:

                            this.operationState = "CLOSE_KO";

                            break;
                    }

                    break;

                case OperationStatus.OPERATION_START_ENGINE: //Start engine

                    // Start and stop share the ENGINE code, and their states are START or STOP,
                    // with or without _KO.
                    this.operationCode = "ENGINE";

                    switch(operationStatus.getStatus()){

                        case OperationStatus.STATUS_OK:

                        case OperationStatus.STATUS_DONE:

                            this.operationState = "START";

                            break;

                        default:

                            this.operationState = "START_KO";

                            break;
                    }

                    break;

                case OperationStatus.OPERATION_STOP: //Stop engine

                    this.operationCode = "ENGINE";

                    switch(operationStatus.getStatus()){

                        case OperationStatus.STATUS_OK:

                        case OperationStatus.STATUS_DONE:

                            this.operationState = "STOP";

                            break;

                        default:

                            this.operationState = "STOP_KO";

                            break;
                    }

                    break;
            }
        }
    }

    /**
     * Returns true and sets fields only when the checksum matches. On a mismatch it returns false
     * and changes nothing. The input must have an even length and hold at least 40 hex characters.
     * A null, odd-length, non-hex or too-short string throws instead of returning false.
     */
    public boolean createFromRawString(String rawValues){

        // The first byte is the XOR checksum of all following bytes
        Integer cs = 0;
        // Starts at index 2 to skip the checksum pair and steps two characters, which is one byte,
        // at a time. For example, if the bytes after the checksum were only 01 and 02, cs would be
        // 0x01 ^ 0x02 = 0x03.
        for(int i=2; i<rawValues.length(); i=i+2) {

            cs = cs ^ Integer.valueOf(rawValues.substring(i, i + 2), 16);

        }

        // Each XOR term is a single byte, so cs never exceeds 0xFF and the mask leaves it
        // unchanged.
        if((cs & 0xFF) == Integer.valueOf(rawValues.substring(0, 2), 16)) {

            // Character offsets map to bytes: [2,8) is the current mileage, [10,16) the start
            // mileage, and [20,26) the maintenance range, each 3 bytes. [8,10), [16,18) and
            // [18,20) are energy bytes, [26,28) is the status bit byte, and [36,40) is the 2-byte
            // energy-to-empty field.
            this.mileageCurrent = Integer.valueOf(rawValues.substring(2, 8), 16);
            // The 0x7F mask drops the top bit of the byte; for example, E4 gives 0xE4 & 0x7F =
            // 0x64 = 100.
            this.energyCurrent = Integer.valueOf(rawValues.substring(8, 10), 16) & 0x7F;
            this.mileageStart = Integer.valueOf(rawValues.substring(10, 16), 16);
            this.energyStart = Integer.valueOf(rawValues.substring(16, 18), 16) & 0x7F;
            this.energyReload = Integer.valueOf(rawValues.substring(18, 20), 16) & 0x7F;
            // Characters [28,36) count in the checksum but are not decoded into any field.
            this.energyToEmpty = Integer.valueOf(rawValues.substring(36, 40), 16);

            // byteValue sign-extends bytes of 0x80 and above, but masking with 0x08 or 0x10 still
            // isolates just that bit, so the shift yields 0 or 1.
            this.isEngineRunning = ((Integer.valueOf(rawValues.substring(26, 28), 16).byteValue() & 0x08) >> 3) == 1;
            this.isDoorsLocked = ((Integer.valueOf(rawValues.substring(26, 28), 16).byteValue() & 0x10) >> 4) == 1;
            this.nextMaintenanceRange = Integer.valueOf(rawValues.substring(20, 26), 16);
            // Status byte bits: bit 0 is the malfunction lamp, bit 1 the check-engine lamp, bit 2
            // the loader connection, bit 3 engine running (read above), and bit 4 doors locked.
            // For example, 1A = 0b11010 sets check-engine, engine running and doors locked, and
            // clears the other two.
            int bits = Integer.valueOf(rawValues.substring(26, 28), 16);
            this.malfunctionIndicatorLamp = (bits & 0x1) != 0;
            this.checkEngineLamp = (bits & 0x2) != 0;
            this.isConnectedToLoader = (bits & 0x4) != 0;

            return true;

        }

        return false;
    }

	/**
	 * Builds a row containing only the non-null fields, so a caller can use a partly filled object
	 * to update just those columns.
	 */
	public ContentValues getContentValues(){
		ContentValues insertValues = new ContentValues();
		
		if(this.id != null){
			insertValues.put("_id", this.id);
		}
		
		if(this.date != null){
			insertValues.put("synthesis_date", this.date);
		}
		
		if(this.state != null){
			insertValues.put("synthesis_state", this.state);
		}

        // The energy fields are written under synthesis_battery* column names, and
        // populateObjectWithCursor reads them back from the same names.
        if(operationCode != null){
            insertValues.put("synthesis_operationCode", this.operationCode);
        }

        if(operationState != null){
            insertValues.put("synthesis_operationState", this.operationState);
        }
		
		if(this.mileageStart != null){
			insertValues.put("synthesis_mileageStart", this.mileageStart);
		}
		
		if(this.mileageCurrent != null){
			insertValues.put("synthesis_mileageCurrent", this.mileageCurrent);
		}
		
		if(this.isConnectedToLoader != null){
			// The Boolean is stored through ContentValues as 1 or 0, and read back as that integer.
			insertValues.put("synthesis_isConnectedToLoader", this.isConnectedToLoader);
		}
		
		if(this.energyStart != null){
			insertValues.put("synthesis_batteryStart", this.energyStart);
		}

        if(this.energyCurrent != null){
            insertValues.put("synthesis_batteryCurrent", this.energyCurrent);
        }

        if(this.energyReload != null){
            insertValues.put("synthesis_batteryReload", this.energyReload);
        }
		
		if(this.energyToEmpty != null){
			insertValues.put("synthesis_batteryToEmpty", this.energyToEmpty);
		}
		
		if(this.nextMaintenanceRange != null){
			insertValues.put("synthesis_nextMaintenanceRange", this.nextMaintenanceRange);
		}
		
		if(this.idBooking != null){
			insertValues.put("synthesis_id_booking", this.idBooking);
		}
		
		if(this.vehicleId != null){
			insertValues.put("synthesis_vehicle_id", this.vehicleId);
		}
		
		if(this.gpsLat != null){
			insertValues.put("synthesis_gpsLat", this.gpsLat);
		}
		
		if(this.gpsLong != null){
			insertValues.put("synthesis_gpsLong", this.gpsLong);
		}

        if(this.gpsCaptureDate != null){
            insertValues.put("synthesis_gpsCaptureDate", this.gpsCaptureDate);
        }

        // The engine, door and lamp flags and vehicleObject are not added, so a reload from the
        // database leaves them null.
        if(this.gpsAccuracy != null){
            insertValues.put("synthesis_gpsAccuracy", this.gpsAccuracy);
        }

		return insertValues;
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. Column names
	 * match case-insensitively. A field whose column is absent keeps its existing value.
	 */
	public void populateObjectWithCursor(Cursor cursor){
		int columnSize = cursor.getColumnCount();
		
		for(int i = 0; i < columnSize; i++){
			if(cursor.getColumnName(i).equalsIgnoreCase("_id")){
                // Any of three id spellings can fill the id. If several are present, the later
                // column in cursor order wins. The qualified synthesis._id branch reads by
                // position i, while the others look up the index by name.
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis._id")){
                this.id = cursor.getLong(i);
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_id")){
                this.id = cursor.getLong(cursor.getColumnIndex("synthesis_id"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_date")){
				this.date = cursor.getString(cursor.getColumnIndex("synthesis_date"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_state")){
				this.state = cursor.getInt(cursor.getColumnIndex("synthesis_state"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_operationCode")){
                this.operationCode = cursor.getString(cursor.getColumnIndex("synthesis_operationCode"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_operationState")){
                this.operationState = cursor.getString(cursor.getColumnIndex("synthesis_operationState"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_mileageStart")){
				this.mileageStart = cursor.getInt(cursor.getColumnIndex("synthesis_mileageStart"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_mileageCurrent")){
				this.mileageCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_mileageCurrent"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_isConnectedToLoader")){
				// Any non-zero integer becomes true, which matches the 1 or 0 written by
				// getContentValues.
				this.isConnectedToLoader = cursor.getInt(cursor.getColumnIndex("synthesis_isConnectedToLoader")) != 0;
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryStart")){
				this.energyStart = cursor.getInt(cursor.getColumnIndex("synthesis_batteryStart"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryCurrent")){
				this.energyCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_batteryCurrent"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryReload")){
				this.energyReload = cursor.getInt(cursor.getColumnIndex("synthesis_batteryReload"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryToEmpty")){
				this.energyToEmpty = cursor.getInt(cursor.getColumnIndex("synthesis_batteryToEmpty"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_nextMaintenanceRange")){
				this.nextMaintenanceRange = cursor.getInt(cursor.getColumnIndex("synthesis_nextMaintenanceRange"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_id_booking")){
				this.idBooking = cursor.getInt(cursor.getColumnIndex("synthesis_id_booking"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_vehicle_id")){
				this.vehicleId = cursor.getLong(cursor.getColumnIndex("synthesis_vehicle_id"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsLat")){
				this.gpsLat = cursor.getDouble(cursor.getColumnIndex("synthesis_gpsLat"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsLong")){
				this.gpsLong = cursor.getDouble(cursor.getColumnIndex("synthesis_gpsLong"));
			}else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsCaptureDate")){
                this.gpsCaptureDate = cursor.getString(cursor.getColumnIndex("synthesis_gpsCaptureDate"));
            }else if(cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsAccuracy")){
                this.gpsAccuracy = cursor.getFloat(cursor.getColumnIndex("synthesis_gpsAccuracy"));
            }
		}
	}

}
