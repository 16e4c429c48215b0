package com.solraria.car.control.data.sql;

import android.net.Uri;

import com.solraria.car.control.tools.CustomizeLibraryConfig;

/**
 * The Class CarControlUris.
 */
public final class CarControlUris {

    /** The content provider authority. */
    public static final String authority = CustomizeLibraryConfig.getAuthority();

    /** The Constant bookingVehicleUri. */
    public static final Uri bookingVehicleUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_vehicle");

    /** The Constant nextBookingVehicleUri. */
    public static final Uri nextBookingVehicleUri =
            Uri.parse("content://" + CarControlUris.authority + "/nextbooking_vehicle");

    /** The Constant bookingVehicleByStateUri. */
    public static final Uri bookingVehicleByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_vehicle_by_booking_state");

    /** The Constant bookingVehicleSynthesisUri. */
    public static final Uri bookingVehicleSynthesisUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_vehicle_synthesis");

    /** The Constant bookingVehicleSynthesisByStateUri. */
    public static final Uri bookingVehicleSynthesisByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_vehicle_synthesis_by_booking_state");

    /** The Constant bookingParkingVehicleUri. */
    public static final Uri bookingParkingVehicleUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_parking_vehicle");

    /** The Constant bookingParkingVehicleByStateUri. */
    public static final Uri bookingParkingVehicleByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_parking_vehicle_by_booking_state");

    /** The Constant bookingParkingVehicleSynthesisUri. */
    public static final Uri bookingParkingVehicleSynthesisUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_parking_vehicle_synthesis");

    /** The Constant bookingParkingVehicleSynthesisByStateUri. */
    public static final Uri bookingParkingVehicleSynthesisByStateUri =
            Uri.parse("content://"
                    + CarControlUris.authority
                    + "/booking_parking_vehicle_synthesis_by_booking_state");

    /** The Constant bookingParkingUri. */
    public static final Uri bookingParkingUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_parking");

    /** The Constant bookingParkingByStateUri. */
    public static final Uri bookingParkingByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_parking_by_booking_state");

    /** The Constant bookingSynthesisUri. */
    public static final Uri bookingSynthesisUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_synthesis");

    /** The Constant synthesisVehicleUri. */
    public static final Uri synthesisVehicleUri =
            Uri.parse("content://" + CarControlUris.authority + "/synthesis_vehicle");

    /** The Constant bookingUri. */
    public static final Uri bookingUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking");

    /** The Constant listOfBookingsUri. */
    public static final Uri listOfBookingsUri =
            Uri.parse("content://" + CarControlUris.authority + "/list_of_bookings");

    /** The Constant nextBookingUri. */
    public static final Uri nextBookingUri =
            Uri.parse("content://" + CarControlUris.authority + "/next_booking");

    /** The Constant bookingByStateUri. */
    public static final Uri bookingByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/booking_by_state");

    /** The Constant visualReportUri. */
    public static final Uri visualReportUri =
            Uri.parse("content://" + CarControlUris.authority + "/visualreport");

    /** The Constant visualReportByStateUri. */
    public static final Uri visualReportByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/visualreport_by_state");

    /** The Constant tokenUri. */
    public static final Uri tokenUri =
            Uri.parse("content://" + CarControlUris.authority + "/token");

    /** The Constant reportUri. */
    public static final Uri reportUri =
            Uri.parse("content://" + CarControlUris.authority + "/report");

    /** The Constant reportByStateUri. */
    public static final Uri reportByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/report_by_state");

    /** The Constant synthesisUri. */
    public static final Uri synthesisUri =
            Uri.parse("content://" + CarControlUris.authority + "/synthesis");

    /** The Constant synthesisByStateUri. */
    public static final Uri synthesisByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/synthesis_by_state");

    /** The Constant parkingUri. */
    public static final Uri parkingUri =
            Uri.parse("content://" + CarControlUris.authority + "/parking");

    /** The Constant parkingByNameByStateUri. */
    public static final Uri parkingByNameByStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/parking_by_name_by_state");

    /** The Constant keySharingUri. */
    public static final Uri keySharingUri =
            Uri.parse("content://" + CarControlUris.authority + "/keysharing");

    /** The Constant keySharedUri. */
    public static final Uri keySharedUri =
            Uri.parse("content://" + CarControlUris.authority + "/keyshared");

    /** The Constant customerInfoUri. */
    public static final Uri customerInfoUri =
            Uri.parse("content://" + CarControlUris.authority + "/customerinfo");

    /** The Constant vehicleUri. */
    public static final Uri vehicleUri =
            Uri.parse("content://" + CarControlUris.authority + "/vehicle");

    /** The Constant vehicleStateUri. */
    public static final Uri vehicleStateUri =
            Uri.parse("content://" + CarControlUris.authority + "/vehicle_state");

}
