/*
 * Creates and migrates the app's local SQLite database, named CarControl and kept at schema
 * version 7, through the SQLiteOpenHelper callbacks. On first open, onCreate builds all ten tables
 * directly in their version 7 shape. When an older stored version is found, onUpgrade brings it
 * forward step by step instead. The two paths have to end with the same tables and columns, so a
 * schema change goes in three places: the column or table in onCreate, a new guarded block at the
 * end of onUpgrade, and a higher version number in the constructor.
 */
package com.solraria.car.control.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CarControlDbHelper extends SQLiteOpenHelper {
    /**
     * No cursor factory is passed, so cursors are the default kind. SQLiteOpenHelper compares the
     * version argument with the one stored in the file: a lower stored version goes to onUpgrade.
     * Because onDowngrade is not overridden, a higher stored version makes the default
     * implementation throw when the database is opened.
     */
    CarControlDbHelper(Context context) {
        super(context, "CarControl", null, 7);
    }

    /**
     * Called only when the stored version is 0, meaning a new database. It runs inside the
     * helper's transaction, and onUpgrade is not called afterwards for that open. If any statement
     * fails, every table is rolled back and creation is tried again on the next open.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Each _id is an AUTOINCREMENT primary key, so SQLite never hands out a deleted row's id
        // again. bookings_vehicle_id is declared NULL-able, unlike the other integer columns here.
        database.execSQL("CREATE TABLE bookings (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookings_startdate DATETIME, bookings_enddate DATETIME, bookings_actiondate DATETIME, bookings_startParking STRING, bookings_state INTEGER, bookings_id_ext INTEGER, bookings_id_ext_client TEXT, bookings_gpsLong FLOAT, bookings_gpsLat FLOAT, bookings_gpsCaptureDate DATETIME, bookings_gpsAccuracy FLOAT, bookings_endParking STRING, bookings_vehicle_id INTEGER NULL, bookings_position_details TEXT);");
        // Every boolean flag defaults to 0, both cleanness scores default to 3, and reports_date
        // defaults to CURRENT_TIMESTAMP, which SQLite fills with the UTC insert time as text. An
        // insert that sets only the plate, state and booking therefore still yields a complete row
        // with every flag false.
        database.execSQL("CREATE TABLE reports  (_id INTEGER PRIMARY KEY AUTOINCREMENT, reports_date DATETIME DEFAULT CURRENT_TIMESTAMP, reports_plate STRING, reports_carVin TEXT NULL, reports_state INTEGER, reports_id_booking INTEGER, reports_remarks STRING, reports_cleannessExt INTEGER DEFAULT 3, reports_cleannessInt INTEGER DEFAULT 3, reports_isFinished BOOLEAN DEFAULT 0, reports_Front_left_light_damaged BOOLEAN DEFAULT 0, reports_Front_left_light_scuff BOOLEAN DEFAULT 0, reports_Front_left_light_not_working BOOLEAN DEFAULT 0, reports_Front_right_light_damaged BOOLEAN DEFAULT 0, reports_Front_right_light_scuff BOOLEAN DEFAULT 0, reports_Front_right_light_not_working BOOLEAN DEFAULT 0, reports_Back_left_light_damaged BOOLEAN DEFAULT 0, reports_Back_left_light_scuff BOOLEAN DEFAULT 0, reports_Back_left_light_not_working BOOLEAN DEFAULT 0, reports_Back_right_light_damaged BOOLEAN DEFAULT 0, reports_Back_right_light_scuff BOOLEAN DEFAULT 0, reports_Back_right_light_not_working BOOLEAN DEFAULT 0, reports_Front_glass_damaged BOOLEAN DEFAULT 0, reports_Front_glass_broken BOOLEAN DEFAULT 0, reports_Back_glass_damaged BOOLEAN DEFAULT 0, reports_Back_glass_broken BOOLEAN DEFAULT 0, reports_Left_front_glass_damaged BOOLEAN DEFAULT 0, reports_Left_front_glass_broken BOOLEAN DEFAULT 0, reports_Left_rear_glass_damaged BOOLEAN DEFAULT 0, reports_Left_rear_glass_broken BOOLEAN DEFAULT 0, reports_Right_front_glass_damaged BOOLEAN DEFAULT 0, reports_Right_front_glass_broken BOOLEAN DEFAULT 0, reports_Right_rear_glass_damaged BOOLEAN DEFAULT 0, reports_Right_rear_glass_broken BOOLEAN DEFAULT 0, reports_Left_rearview_damaged BOOLEAN DEFAULT 0, reports_Left_rearview_missing BOOLEAN DEFAULT 0, reports_Front_rearview_damaged BOOLEAN DEFAULT 0, reports_Front_rearview_missing BOOLEAN DEFAULT 0, reports_Right_rearview_damaged BOOLEAN DEFAULT 0, reports_Right_rearview_missing BOOLEAN DEFAULT 0, reports_Front_left_wing_scuff BOOLEAN DEFAULT 0, reports_Front_left_wing_battered BOOLEAN DEFAULT 0, reports_Left_front_door_scuff BOOLEAN DEFAULT 0, reports_Left_front_door_battered BOOLEAN DEFAULT 0, reports_Left_rear_door_scuff BOOLEAN DEFAULT 0, reports_Left_rear_door_battered BOOLEAN DEFAULT 0, reports_Back_left_wing_scuff BOOLEAN DEFAULT 0, reports_Back_left_wing_battered BOOLEAN DEFAULT 0, reports_Front_right_wing_scuff BOOLEAN DEFAULT 0, reports_Front_right_wing_battered BOOLEAN DEFAULT 0, reports_Right_front_door_scuff BOOLEAN DEFAULT 0, reports_Right_front_door_battered BOOLEAN DEFAULT 0, reports_Right_rear_door_scuff BOOLEAN DEFAULT 0, reports_Right_rear_door_battered BOOLEAN DEFAULT 0, reports_Back_right_wing_scuff BOOLEAN DEFAULT 0, reports_Back_right_wing_battered BOOLEAN DEFAULT 0, reports_Front_bumper_scuff BOOLEAN DEFAULT 0, reports_Front_bumper_battered BOOLEAN DEFAULT 0, reports_Front_bonnet_scuff BOOLEAN DEFAULT 0, reports_Front_bonnet_battered BOOLEAN DEFAULT 0, reports_Back_bumper_scuff BOOLEAN DEFAULT 0, reports_Back_bumper_battered BOOLEAN DEFAULT 0, reports_Back_bonnet_scuff BOOLEAN DEFAULT 0, reports_Back_bonnet_battered BOOLEAN DEFAULT 0, reports_Front_left_tire_flat BOOLEAN DEFAULT 0, reports_Front_left_tire_bursted BOOLEAN DEFAULT 0, reports_Front_left_rim_damaged BOOLEAN DEFAULT 0, reports_Front_left_hubcap_missing BOOLEAN DEFAULT 0, reports_Front_right_tire_flat BOOLEAN DEFAULT 0, reports_Front_right_tire_bursted BOOLEAN DEFAULT 0, reports_Front_right_rim_damaged BOOLEAN DEFAULT 0, reports_Front_right_hubcap_missing BOOLEAN DEFAULT 0, reports_Back_left_tire_flat BOOLEAN DEFAULT 0, reports_Back_left_tire_bursted BOOLEAN DEFAULT 0, reports_Back_left_rim_damaged BOOLEAN DEFAULT 0, reports_Back_left_hubcap_missing BOOLEAN DEFAULT 0, reports_Back_right_tire_flat BOOLEAN DEFAULT 0, reports_Back_right_tire_bursted BOOLEAN DEFAULT 0, reports_Back_right_rim_damaged BOOLEAN DEFAULT 0, reports_Back_right_hubcap_missing BOOLEAN DEFAULT 0);");
        database.execSQL("CREATE TABLE visualReports (_id INTEGER PRIMARY KEY AUTOINCREMENT, visualReports_plate STRING, visualReports_state INTEGER, visualReports_picturePath STRING, visualReports_pictureRemarks STRING, visualReports_carVin TEXT NULL);");
        // synthesis_date defaults to the UTC insert time and synthesis_id_booking defaults to 0,
        // so a row inserted without a booking id reads 0 there, not NULL.
        database.execSQL("CREATE TABLE synthesis (_id INTEGER PRIMARY KEY AUTOINCREMENT, synthesis_date DATETIME DEFAULT CURRENT_TIMESTAMP, synthesis_vehicle_id INTEGER NULL, synthesis_state INTEGER, synthesis_operationCode TEXT, synthesis_operationState TEXT, synthesis_id_booking INTEGER DEFAULT 0, synthesis_mileageStart INTEGER, synthesis_mileageCurrent INTEGER, synthesis_isConnectedToLoader BOOLEAN DEFAULT 0, synthesis_batteryStart INTEGER, synthesis_batteryCurrent INTEGER, synthesis_batteryReload INTEGER DEFAULT 0, synthesis_batteryToEmpty INTEGER DEFAULT 0, synthesis_nextMaintenanceRange INTEGER DEFAULT 0, synthesis_malfunctionIndicatorLamp BOOLEAN DEFAULT 0, synthesis_checkEngineLamp BOOLEAN DEFAULT 0, synthesis_gpsLat FLOAT, synthesis_gpsLong FLOAT, synthesis_gpsCaptureDate DATETIME, synthesis_gpsAccuracy FLOAT);");
        database.execSQL("CREATE TABLE parkings (_id INTEGER PRIMARY KEY AUTOINCREMENT, parkings_name STRING NOT NULL, parkings_gpsLat FLOAT, parkings_gpsLong FLOAT);");
        database.execSQL("CREATE TABLE sharedkeys (_id INTEGER PRIMARY KEY AUTOINCREMENT, sharedkeys_dateLimit TEXT, sharedkeys_mileageLimit TEXT, sharedkeys_vehicleVIN TEXT, sharedkeys_ownerName TEXT, sharedkeys_ownerCellphone TEXT);");
        database.execSQL("CREATE TABLE keysharing (_id INTEGER PRIMARY KEY AUTOINCREMENT, keysharing_destination STRING NOT NULL, keysharing_expiryDate TEXT, keysharing_allowedDistance TEXT);");
        database.execSQL("CREATE TABLE customerInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerInfo_userCanShareKey BOOLEAN, customerInfo_isFreeFloatingFleet BOOLEAN, customerInfo_privateUsageAllowed BOOLEAN, customerInfo_vehicleClassAllowed BOOLEAN, customerInfo_cellphoneSupport TEXT, customerInfo_firstname TEXT, customerInfo_lastname TEXT, customerInfo_emailSupport TEXT);");
        database.execSQL("CREATE TABLE vehicle (_id INTEGER PRIMARY KEY AUTOINCREMENT, vehicle_brand TEXT, vehicle_model TEXT, vehicle_name TEXT, vehicle_serialNumber TEXT, vehicle_startParking TEXT, vehicle_endParking TEXT, vehicle_type INTEGER, vehicle_state INTEGER, vehicle_energyLevel INTEGER, vehicle_mileage INTEGER, vehicle_lockingSystem INTEGER, vehicle_vin TEXT, vehicle_gpsLat TEXT, vehicle_gpsLong FLOAT, vehicle_plate TEXT, vehicle_class INTEGER);");
        // The same CREATE statement appears in the version 6 upgrade block, and the two must stay
        // identical so that new and upgraded databases agree.
        database.execSQL("CREATE TABLE tokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, tokens_date_generated DATETIME, tokens_date_limit DATETIME, tokens_mileage_limit INTEGER, tokens_vehicle_vin STRING, tokens_token_part_1 STRING, tokens_token_part_2 STRING);");
    }

    /**
     * Each block tests only oldVersion, never newVersion, so every block newer than the stored
     * version runs, oldest first. For example, a version 1 database runs all six blocks, while a
     * version 5 database runs only the version 6 and version 7 blocks. The helper wraps this in
     * one transaction and stores the new version only after it returns. A statement that throws
     * therefore leaves the old version in place, and the whole upgrade is retried on the next
     * open.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLite's ALTER TABLE ADD COLUMN appends the column after the existing ones, so an
        // upgraded table's column order can differ from one made by onCreate. Read columns by
        // name, never by position.
        if (oldVersion < 2) {
            // Rows already stored get NULL in each added column, because none of these statements
            // give a DEFAULT.
            database.execSQL("ALTER TABLE customerInfo ADD COLUMN customerInfo_firstname TEXT AFTER customerInfo_cellphoneSupport");
            database.execSQL("ALTER TABLE customerInfo ADD COLUMN customerInfo_lastname TEXT AFTER customerInfo_cellphoneSupport");
        }
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_batteryToEmpty TEXT AFTER synthesis_batteryReload");
        }
        if (oldVersion < 4) {
            database.execSQL("ALTER TABLE bookings ADD COLUMN bookings_gpsAccuracy FLOAT AFTER bookings_gpsLat");
            database.execSQL("ALTER TABLE bookings ADD COLUMN bookings_gpsCaptureDate DATETIME AFTER bookings_gpsLat");
            database.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_gpsAccuracy FLOAT AFTER synthesis_gpsLong");
            database.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_gpsCaptureDate DATETIME AFTER synthesis_gpsLong");
        }
        if (oldVersion < 5) {
            database.execSQL("ALTER TABLE bookings ADD COLUMN bookings_position_details TEXT AFTER bookings_vehicle_id");
        }
        // Databases older than version 6 have no tokens table at all, so this step creates it
        // rather than altering it, before adding the new synthesis and vehicle columns.
        if (oldVersion < 6) {
            database.execSQL("CREATE TABLE tokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, tokens_date_generated DATETIME, tokens_date_limit DATETIME, tokens_mileage_limit INTEGER, tokens_vehicle_vin STRING, tokens_token_part_1 STRING, tokens_token_part_2 STRING);");
            database.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_operationState TEXT AFTER synthesis_state");
            database.execSQL("ALTER TABLE synthesis ADD COLUMN synthesis_operationCode TEXT AFTER synthesis_state");
            database.execSQL("ALTER TABLE vehicle ADD COLUMN vehicle_serialNumber TEXT AFTER vehicle_brand");
        }
        // This is the latest step. A further schema change needs its own oldVersion < 8 block
        // after this one, plus version 8 in the constructor.
        if (oldVersion < 7) {
            database.execSQL("ALTER TABLE bookings ADD COLUMN bookings_actiondate DATETIME AFTER bookings_enddate");
        }

    }
}
