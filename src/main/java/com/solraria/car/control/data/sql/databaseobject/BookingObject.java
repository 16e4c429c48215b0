/*
 * Holds one booking and moves it between three forms. Gson maps JSON through the SerializedName
 * keys. getContentValues turns the non-null fields into column values for DatabaseQueries to
 * insert or update. populateObjectWithCursor fills the fields back from a query cursor by column
 * name. The five flags, the key, the vehicle and parking objects and the synthesis list travel
 * only through JSON and the accessors, since neither database method reads or writes them. Linked
 * objects start as empty instances rather than null, and queryBooking swaps in a vehicle read from
 * the joined row.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representing the booking JSON object in Database.
 */
public class BookingObject {

    /**
     * The five flags default to false rather than null, so a booking read from the database, which
     * never sets them, still reports false.
     */
    @SerializedName("startable")
    private Boolean startable = false;

    @SerializedName("started")
    private Boolean started = false;

    @SerializedName("closed")
    private Boolean closed = false;

    @SerializedName("closable")
    private Boolean closable = false;

    @SerializedName("deleted")
    private Boolean deleted = false;

    @SerializedName("key")
    private String key;

    /**
     * Without a SerializedName, Gson uses the field name itself as the JSON key for this field and
     * the other unannotated ones.
     */
    private String actionDate;

    /**
     * Written as "_id" and read back from "_id", "bookings._id" or "bookings_id"; when several are
     * present, the one latest in the cursor's column order wins.
     */
    private Long id;

    @SerializedName("startTime")
    private String startDate;

    @SerializedName("endTime")
    private String endDate;

    @SerializedName("startParking")
    private String startParking;

    @SerializedName("endParking")
    private String endParking;

    private Integer state;

    @SerializedName("idBookingExt")
    private String idBookingClient;

    /**
     * JSON "idBooking" lands here but is stored in column bookings_id_ext, while JSON
     * "idBookingExt" goes to idBookingClient and column bookings_id_ext_client; keep both pairs in
     * step when renaming.
     */
    @SerializedName("idBooking")
    private Integer idBookingConti;

    @SerializedName("gpsLat")
    private Double gpsLat;

    @SerializedName("gpsLong")
    private Double gpsLong;

    /**
     * Stored as bookings_vehicle_id; this class never copies it into vehicleObject or back.
     */
    private Long vehicleId;

    /**
     * Starts as an empty instance, so getVehicleObject returns null only after a caller sets null.
     */
    @SerializedName("vehicle")
	private VehicleObject vehicleObject = new VehicleObject();

    private ParkingObject startParkingObject = new ParkingObject();

    private ParkingObject endParkingObject = new ParkingObject();

    /**
     * Lives only in memory and JSON, because no database method here reads or writes the list.
     */
    private List<SynthesisObject> synthesisObjects = new ArrayList<>();

	/**
	 * Written with ContentValues.put(String, Float) and read back with Cursor.getFloat.
	 */
	private Float gpsAccuracy;

	private String gpsCaptureDate;

    @SerializedName("positionDetails")
	private String vehiclePositionDetails;

    /**
     * The form DatabaseQueries creates before populateObjectWithCursor fills the fields.
     */
    public BookingObject() {
    	
    }

    /**
     * After this constructor, actionDate, key, the GPS accuracy and capture date and the position
     * details are still null, the flags are still false and the linked objects are still empty
     * instances.
     */
    public BookingObject(Long id,
                         String startDate,
                         String endDate,
                         String startParking,
                         String endParking,
                         Integer state,
                         String id_ext_cc,
                         Integer id_ext_conti,
                         Double gpsLat,
                         Double gpsLong,
                         Integer vehicleId) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startParking = startParking;
        this.endParking = endParking;
        this.state = state;
        this.idBookingClient = id_ext_cc;
        this.idBookingConti = id_ext_conti;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.id = id;
    }
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getActionDate() {
		return actionDate;
	}
	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}
	public String getStartParking() {
		return startParking;
	}
	public void setStartParking(String startParking) {
		this.startParking = startParking;
	}
	public String getEndParking() {
		return endParking;
	}
	public void setEndParking(String endParking) {
		this.endParking = endParking;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getIdBookingConti() {
		return idBookingConti;
	}
	public void setIdBookingConti(Integer idBookingConti) {
		this.idBookingConti = idBookingConti;
	}
	public String getIdBookingClient() {
		return idBookingClient;
	}
	public void setIdBookingClient(String idBookingClient) {
		this.idBookingClient = idBookingClient;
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
	public Long getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(Long vehicleId) {
		this.vehicleId = vehicleId;
	}
	public VehicleObject getVehicleObject() {
		return vehicleObject;
	}
	public void setVehicleObject(VehicleObject vehicleObject) {
		this.vehicleObject = vehicleObject;
	}
	public ParkingObject getStartParkingObject() {
		return startParkingObject;
	}

	public String getVehiclePositionDetails() {
		return vehiclePositionDetails;
	}

	public void setVehiclePositionDetails(String vehiclePositionDetails) {
		this.vehiclePositionDetails = vehiclePositionDetails;
	}

	public void setStartParkingObject(ParkingObject startParkingObject) {
		this.startParkingObject = startParkingObject;
	}
	public ParkingObject getEndParkingObject() {
		return endParkingObject;
	}
	public void setEndParkingObject(ParkingObject endParkingObject) {
		this.endParkingObject = endParkingObject;
	}
	/**
	 * Returns the list held by this booking, not a copy, so a caller's additions change this
	 * booking.
	 */
	public List<SynthesisObject> getSynthesisObjects() {
		return synthesisObjects;
	}
	public void setSynthesisObjects(List<SynthesisObject> synthesisObjects) {
		this.synthesisObjects = synthesisObjects;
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

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Boolean getStartable() {
		return startable;
	}
	public void setStartable(Boolean startable) {
		this.startable = startable;
	}

	public Boolean getStarted() {
		return started;
	}
	public void setStarted(Boolean started) {
		this.started = started;
	}
	public Boolean getClosed() {
		return closed;
	}
	public void setClosed(Boolean closed) {
		this.closed = closed;
	}
	public Boolean getClosable() {
		return closable;
	}
	public void setClosable(Boolean closable) {
		this.closable = closable;
	}
	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	/**
	 * Puts only non-null fields. A booking with just id 5 and state 2 gives {_id=5,
	 * bookings_state=2}, and an update with it changes those two columns and leaves every other
	 * column as stored. A booking with every field null gives empty values.
	 */
	public ContentValues getContentValues() {

		
		ContentValues cv = new ContentValues();

		// id goes in whenever it is set, so an update made with this object also writes _id.
		if (id != null) {
			cv.put("_id", id);
		}

		if (startDate != null) {
			cv.put("bookings_startdate", startDate);
		}

		if (endDate != null) {
			cv.put("bookings_enddate", endDate);
		}

		if (actionDate != null) {
			cv.put("bookings_actiondate", actionDate);
		}

		if (startParking != null) {
			cv.put("bookings_startParking", startParking);
		}

		if (endParking != null) {
			cv.put("bookings_endParking", endParking);
		}

		if (state != null) {
			cv.put("bookings_state", state);
		}

		if (idBookingClient != null) {
			cv.put("bookings_id_ext_client", idBookingClient);
		}

		if (idBookingConti != null) {
			cv.put("bookings_id_ext", idBookingConti);
		}

		if (gpsLat != null) {
			cv.put("bookings_gpsLat", gpsLat);
		}

		if (gpsLong != null) {
			cv.put("bookings_gpsLong", gpsLong);
		}

		if (gpsCaptureDate != null) {
			cv.put("bookings_gpsCaptureDate", gpsCaptureDate);
		}

		if (gpsAccuracy != null) {
			cv.put("bookings_gpsAccuracy", gpsAccuracy);
		}

		if (vehicleId != null) {
			cv.put("bookings_vehicle_id", vehicleId);
		}

		if (vehiclePositionDetails != null) {
			cv.put("bookings_position_details", vehiclePositionDetails);
		}

		return cv;
	}

	/**
	 * Reads the current row only. It walks the column names, matches each one case-insensitively
	 * against the known names and assigns the matching field. Unknown columns are skipped, and
	 * fields with no column keep their earlier values, so a reused object can mix two rows. The
	 * caller positions the cursor, as the DatabaseQueries loops do with moveToFirst and
	 * moveToNext.
	 */
	public void populateObjectWithCursor(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
				// This branch looks the column up again by name with getColumnIndex, while the
				// "bookings._id" branch reads column i directly.
				id = cursor.getLong(cursor.getColumnIndex("_id"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings._id")) {
				id = cursor.getLong(i);
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id")) {
				id = cursor.getLong(cursor.getColumnIndex("bookings_id"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_startdate")) {
				startDate = cursor.getString(cursor.getColumnIndex("bookings_startdate"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_enddate")) {
				endDate = cursor.getString(cursor.getColumnIndex("bookings_enddate"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_actiondate")) {
				actionDate = cursor.getString(cursor.getColumnIndex("bookings_actiondate"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_startParking")) {
				startParking = cursor.getString(cursor.getColumnIndex("bookings_startParking"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_endParking")) {
				endParking = cursor.getString(cursor.getColumnIndex("bookings_endParking"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_state")) {
				state = cursor.getInt(cursor.getColumnIndex("bookings_state"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id_ext_client")) {
				idBookingClient = cursor.getString(cursor.getColumnIndex("bookings_id_ext_client"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id_ext")) {
				// This test comes after bookings_id_ext_client, yet the two never collide, because
				// equalsIgnoreCase compares the whole name.
				idBookingConti = cursor.getInt(cursor.getColumnIndex("bookings_id_ext"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsLat")) {
				gpsLat = cursor.getDouble(cursor.getColumnIndex("bookings_gpsLat"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsLong")) {
				gpsLong = cursor.getDouble(cursor.getColumnIndex("bookings_gpsLong"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsAccuracy")) {
				gpsAccuracy = cursor.getFloat(cursor.getColumnIndex("bookings_gpsAccuracy"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsCaptureDate")) {
				gpsCaptureDate = cursor.getString(cursor.getColumnIndex("bookings_gpsCaptureDate"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_vehicle_id")) {
				vehicleId = cursor.getLong(cursor.getColumnIndex("bookings_vehicle_id"));
			} else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_position_details")) {
				vehiclePositionDetails = cursor.getString(cursor.getColumnIndex("bookings_position_details"));
			}
		}
	}
}
