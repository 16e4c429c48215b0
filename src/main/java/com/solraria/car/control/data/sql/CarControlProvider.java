/*
 * Serves the app's SQLite tables to other components as an Android content provider. One shared
 * UriMatcher turns each content URI into a numeric code, and getType, query, update, insert and
 * delete each switch on that code. Plain table URIs pass the caller's selection to the matching
 * SqlTableAccess method, while ID and state URIs build their own WHERE clause from a path segment
 * or call a by-ID helper. Join URIs build a fresh SQLiteQueryBuilder with a join string and a
 * static projection map, plus a state clause for the filtered forms, whose arguments stateArgs
 * puts ahead of the caller's. onCreate must run before the data methods, since they all go through
 * the databaseHelper it creates.
 */
package com.solraria.car.control.data.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

/**
 * The Class CarControlProvider.
 */
public class CarControlProvider extends ContentProvider {

    /** The Constant bookingVehicleProjection. */
    private static final HashMap<String, String> bookingVehicleProjection;

    /** The Constant bookingSynthesisProjection. */
    private static final HashMap<String, String> bookingSynthesisProjection;

    /** The Constant bookingVehicleSynthesisProjection. */
    private static final HashMap<String, String> bookingVehicleSynthesisProjection;

    /** The Constant synthesisVehicleProjection. */
    private static final HashMap<String, String> synthesisVehicleProjection;

    /** The Constant bookingParkingProjection. */
    private static final HashMap<String, String> bookingParkingProjection;

    /** The Constant bookingParkingVehicleProjection. */
    private static final HashMap<String, String> bookingParkingVehicleProjection;

    /** The Constant bookingParkingVehicleSynthesisProjection. */
    private static final HashMap<String, String> bookingParkingVehicleSynthesisProjection;

    static {
        // Each map is built once when the class loads and is shared by every provider instance.
        // query hands one to setProjectionMap for each join URI, so the column names a join
        // exposes come from these map classes. bookingVehicleProjection serves codes 100, 101 and
        // 112, and bookingSynthesisProjection serves 110.
        bookingVehicleProjection = new BookingVehicleColumnMap();
        bookingSynthesisProjection = new BookingSynthesisColumnMap();
        bookingVehicleSynthesisProjection = new BookingsVehicleSynthesisProjectionMap();
        synthesisVehicleProjection = new VehicleSynthesisProjectionMap();
        // bookingParkingProjection backs codes 106 and 107, and bookingParkingVehicleProjection
        // backs 104 and 105.
        bookingParkingProjection = new BookingsParkingsProjectionMap();
        bookingParkingVehicleProjection = new BookingsParkingsVehicleProjectionMap();
        // AllTablesProjectionMap backs the four-table join of codes 108 and 109.
        // bookingVehicleSynthesisProjection backs 102 and 103, and synthesisVehicleProjection
        // backs 113.
        bookingParkingVehicleSynthesisProjection = new AllTablesProjectionMap();
    }

    /** The Constant uriMatcher. */
    private static final UriMatcher uriMatcher;

    static {
        // match returns NO_MATCH, which is -1, for any URI not added below, including a bare
        // authority. No switch in this class has a case for -1. In getType, query and update it
        // reaches the throwing default. insert and delete have no default, so they return null or
        // 0.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // CarControlUris.authority is not a compile-time constant, so reading it here initializes
        // that class and runs CustomizeLibraryConfig.getAuthority() when this matcher is built. A
        // request matches only if its authority equals that value. The codes are the case labels
        // of every switch below, so renumbering one means changing each switch that names it.
        uriMatcher.addURI(CarControlUris.authority, "token", 80);

        uriMatcher.addURI(CarControlUris.authority, "booking", 1);
        // '#' is UriMatcher's number wildcard for one path segment. Case 2 of query reads that
        // segment with getLastPathSegment, so booking/12 selects the row whose _id is "12".
        uriMatcher.addURI(CarControlUris.authority, "booking/#", 2);
        uriMatcher.addURI(CarControlUris.authority, "next_booking", 5);
        uriMatcher.addURI(CarControlUris.authority, "list_of_bookings", 6);
        // Code 4 filters on the value in segment 1: booking_by_state/3 queries bookings_state =
        // "3".
        uriMatcher.addURI(CarControlUris.authority, "booking_by_state/#", 4);

        uriMatcher.addURI(CarControlUris.authority, "report", 20);
        // The three report paths are distinct literals, so the order in which they are added does
        // not affect which one matches.
        uriMatcher.addURI(CarControlUris.authority, "report_by_state/#", 22);
        uriMatcher.addURI(CarControlUris.authority, "report/#", 21);

        uriMatcher.addURI(CarControlUris.authority, "visualreport", 40);
        uriMatcher.addURI(CarControlUris.authority, "visualreport/#", 41);
        uriMatcher.addURI(CarControlUris.authority, "visualreport_by_state/#", 42);

        uriMatcher.addURI(CarControlUris.authority, "synthesis", 10);
        uriMatcher.addURI(CarControlUris.authority, "synthesis/#", 11);
        uriMatcher.addURI(CarControlUris.authority, "synthesis_by_state/#", 12);

        uriMatcher.addURI(CarControlUris.authority, "parking", 30);
        uriMatcher.addURI(CarControlUris.authority, "parking/#", 31);
        // In query, code 32 compares segment 1 with parkings_name, not with a state column.
        uriMatcher.addURI(CarControlUris.authority, "parking_by_name_by_state/#", 32);

        uriMatcher.addURI(CarControlUris.authority, "keyshared", 50);
        uriMatcher.addURI(CarControlUris.authority, "keyshared/#", 51);
        // keysharing, code 90, has no ID form. query, update, insert and delete handle it, but
        // getType has no case for it.
        uriMatcher.addURI(CarControlUris.authority, "keysharing", 90);

        // Code 60 is also special in update, which targets a fixed row instead of the caller's
        // where.
        uriMatcher.addURI(CarControlUris.authority, "customerinfo", 60);
        uriMatcher.addURI(CarControlUris.authority, "customerinfo/#", 61);

        // vehicle_state/# filters on vehicle_state in query. Writes go through code 70 only.
        uriMatcher.addURI(CarControlUris.authority, "vehicle", 70);
        uriMatcher.addURI(CarControlUris.authority, "vehicle_state/#", 71);

        uriMatcher.addURI(CarControlUris.authority, "booking_vehicle", 100);
        // Codes 100 to 113 are read-only join views. Only query handles them, update throws for
        // them, and insert and delete do nothing with them.
        uriMatcher.addURI(CarControlUris.authority, "booking_vehicle_by_booking_state/#",
                101);

        // Each "_by_booking_state/#" form adds a bookings_state filter on top of the same join as
        // its plain form.
        uriMatcher.addURI(CarControlUris.authority, "booking_vehicle_synthesis", 102);
        uriMatcher.addURI(CarControlUris.authority, "booking_vehicle_synthesis_by_booking_state"
                + "/#", 103);

        uriMatcher.addURI(CarControlUris.authority, "booking_parking_vehicle", 104);
        // Codes 104 and 105 join parkings through the booking's start parking name.
        uriMatcher.addURI(CarControlUris.authority, "booking_parking_vehicle_by_booking_state"
                + "/#", 105);
        uriMatcher.addURI(CarControlUris.authority, "booking_parking", 106);
        uriMatcher
                .addURI(CarControlUris.authority, "booking_parking_by_booking_state" + "/#", 107);

        // add booking-parking-vehicle-synthesis, and filter booking-parking-vehicle_by_booking_state
        uriMatcher.addURI(CarControlUris.authority, "booking_parking_vehicle_synthesis", 108);
        uriMatcher.addURI(CarControlUris.authority,
                "booking_parking_vehicle_synthesis_by_booking_state" + "/#", 109);

        // booking_synthesis joins bookings to synthesis on the vehicle ID, with no vehicle table
        // in the join.
        uriMatcher.addURI(CarControlUris.authority, "booking_synthesis", 110);

        // nextbooking_vehicle has no path parameter. Its state filter is fixed inside query.
        uriMatcher.addURI(CarControlUris.authority, "nextbooking_vehicle", 112);

        // synthesis_vehicle starts from the synthesis table rather than bookings.
        uriMatcher.addURI(CarControlUris.authority, "synthesis_vehicle", 113);
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(final Uri uri) {
        String itemType = null;
        // Only codes listed here get a MIME type. Registered codes with no case, such as 4, 90 or
        // the join codes, fall to default and throw just like an unknown URI.
        switch (uriMatcher.match(uri)) {

        // A dir type marks a URI that can return many rows, and an item type marks a single row.
        // The three booking list URIs share one dir type.
        case 1:
        case 5:
        case 6:
            itemType = "vnd.android.cursor.dir/vnd.continental.booking";
            break;
        case 2:
            itemType = "vnd.android.cursor.item/vnd.continental.booking";
            break;
        case 20:
            itemType = "vnd.android.cursor.dir/vnd.continental.report";
            break;
        case 21:
            // get a report by ID
            itemType = "vnd.android.cursor.item/vnd.continental.report";
            break;
        case 40:
            // get all
            itemType = "vnd.android.cursor.dir/vnd.continental.visualreport";
            break;
        case 41:
            itemType = "vnd.android.cursor.item/vnd.continental.visualreport";
            break;
        case 10:
            itemType = "vnd.android.cursor.dir/vnd.continental.synthesis";
            break;
        case 11:
            // get a synthesis by ID
            itemType = "vnd.android.cursor.item/vnd.continental.synthesis";
            break;
        case 30:
            itemType = "vnd.android.cursor.dir/vnd.continental.parking";
            break;
        case 31:
            itemType = "vnd.android.cursor.item/vnd.continental.parking";
            break;
        case 50:
            // get all
            itemType = "vnd.android.cursor.dir/vnd.continental.keyshared";
            break;
        case 51:
            itemType = "vnd.android.cursor.item/vnd.continental.keyshared";
            break;

        case 60:
            itemType = "vnd.android.cursor.item/vnd.continental.customerinfo";
            break;
        case 61:
            itemType = "vnd.android.cursor.item/vnd.continental.customerinfo";
            break;
        case 70:
            itemType = "vnd.android.cursor.item/vnd.continental.vehicle";
            break;
        // The token URI has only a dir type because no "token/#" path is registered.
        case 80:
            itemType = "vnd.android.cursor.dir/vnd.continental.token";
            break;
        // getType never returns null. Every path through the switch either sets itemType or
        // throws.
        default:
            throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }

        return itemType;

    }

    /** The database helper. */
    private SqlTableAccess databaseHelper;

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {

        // The framework calls onCreate before query, update, insert or delete, and each of those
        // uses this helper without a null check.
        databaseHelper = new SqlTableAccess(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

    /**
     * The arguments of a query whose state clause was put in with appendWhere: the states come
     * first, as that clause comes before the caller's selection in the final SQL.
     */
    private static String[] stateArgs(final String[] selectionArgs, final String... states) {
        // Example: states {"3"} with selectionArgs {"9"} gives {"3","9"}. With null selectionArgs
        // the states array itself is returned. The null check is needed because
        // appendSelectionArgs reads the length of its second array.
        return selectionArgs == null ? states : DatabaseUtils.appendSelectionArgs(states, selectionArgs);
    }

    /** The Constant WHERE_CLAUSE_BOOKINGS_STATE. */
    private static final String WHERE_CLAUSE_BOOKINGS_STATE = "bookings_state= ?";

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {

        // A new builder per call keeps tables, projection map and appendWhere clauses from
        // carrying over between queries. Only the join cases use it.
        SQLiteQueryBuilder aSqLiteQueryBuilder = new SQLiteQueryBuilder();

        // Every matched case assigns aCursor, and any other code throws before the cursor is used.
        Cursor aCursor = null;
        List<String> aListUri = null;

        // for the "..._by_..._state/#" URIs, segment 0 is the path name and segment 1 the filter value
        switch (uriMatcher.match(uri)) {
        // Plain list URIs pass the caller's projection, selection, arguments and sort order
        // straight to the table's query method.
        case 1:
            // get all
            aCursor =
                    databaseHelper.queryBookings(projection, selection, selectionArgs, sortOrder);
            break;

        // Case 5 ignores every caller argument. The five placeholders bind in order to "1", "3",
        // "2", "5", "4". Because they are ORed together, that order changes nothing about which
        // rows match.
        case 5:
            // get the next booking
            aCursor =
                    databaseHelper
                            .queryBookings(
                                    null,
                                    "bookings_state = ? OR bookings_state = ? OR bookings_state = ? OR "
                                            + "bookings_state = ? OR bookings_state = ?",
                                    new String[] { Integer.toString(1),
                                            Integer.toString(3),
                                            Integer.toString(2),
                                            Integer.toString(5),
                                            Integer.toString(4) }, null);

            break;
        // Case 6 also ignores the caller's projection, selection, arguments and sort order, and
        // returns only rows whose bookings_state is "0".
        case 6:
            // get list of bookings.
            aCursor =
                    databaseHelper.queryBookings(null, "bookings_state = ?",
                            new String[] { Integer.toString(0) }, null);
            break;
        // The segment is bound as a string. The caller's selection and arguments are dropped,
        // while projection and sort order are kept.
        case 4:
            // get bookings by state
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.queryBookings(projection, WHERE_CLAUSE_BOOKINGS_STATE,
                            new String[] { aListUri.get(1) }, sortOrder);
            break;

        // The ID string is bound without parsing, so no number check happens here. The caller's
        // selection and sort order are not applied.
        case 2:
            // get a booking by ID
            aCursor =
                    databaseHelper.queryBookings(projection, "_id = ?",
                            new String[] { uri.getLastPathSegment() }, null);
            break;

        // Report, synthesis, parking, shared key, customer info, vehicle and token lists follow
        // the same pass-through pattern as case 1.
        case 20:
            // get all
            aCursor =
                    databaseHelper.queryReports(projection, selection, selectionArgs, sortOrder);
            break;
        case 22:
            // get filtered report by state
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.queryReports(projection, "reports_state= ?",
                            new String[] { aListUri.get(1) }, sortOrder);
            break;
        // ContentUris.parseId reads the last segment as a long and throws NumberFormatException if
        // it is not numeric. The helper gets only the ID and projection, so selection and
        // sortOrder do not apply.
        case 21: // get a report status by ID
            long reportId = ContentUris.parseId(uri);
            aCursor = databaseHelper.queryReportById(reportId, projection);
            break;
        // queryVisualReports takes no sort order, so the caller's sortOrder is not used for any
        // visual report URI.
        case 40:
            // VISUAL REPORT get all
            aCursor =
                    databaseHelper.queryVisualReports(projection, selection, selectionArgs);
            break;

        case 41:
            // get a visual report by ID
            aCursor =
                    databaseHelper.queryVisualReports(projection, "_id = ?",
                            new String[] { uri.getLastPathSegment() });
            break;

        // Segment 1 binds to visualReports_state: visualreport_by_state/2 binds "2".
        case 42: // get filtered visual reports by state
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.queryVisualReports(projection,
                            "visualReports_state= ?",
                            new String[] { aListUri.get(1) });
            break;
        // Synthesis by ID, code 11, binds the raw last segment like case 2, and code 12 filters
        // synthesis_state by segment 1.
        case 10:
            // get all
            aCursor =
                    databaseHelper.querySynthesis(projection, selection, selectionArgs, sortOrder);
            break;
        case 11:
            // get a synthesis by ID
            aCursor =
                    databaseHelper.querySynthesis(projection, "_id = ?",
                            new String[] { uri.getLastPathSegment() }, null);
            break;
        case 12:
            // get filtered synthesis by state
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.querySynthesis(projection,
                            "synthesis_state= ?",
                            new String[] { aListUri.get(1) }, sortOrder);

            break;

        case 30:
            // get all
            aCursor =
                    databaseHelper.queryParkings(projection, selection, selectionArgs, sortOrder);
            break;
        case 31:
            // get a parking by ID
            aCursor =
                    databaseHelper.queryParkings(projection, "_id = ?",
                            new String[] { uri.getLastPathSegment() }, null);
            break;
        // The caller's selection and arguments are replaced by the name filter, while projection
        // and sortOrder are kept.
        case 32:
            // get filtered parking by name
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.queryParkings(projection,
                            "parkings_name= ?",
                            new String[] { aListUri.get(1) }, sortOrder);
            break;
        // Shared keys by ID, code 51, binds the last segment without parsing, unlike customer info
        // below.
        case 50:
            // SHARED KEYS get all
            aCursor =
                    databaseHelper.querySharedKeys(projection, selection, selectionArgs, sortOrder);
            break;
        case 51:
            // get a shared key by ID
            aCursor =
                    databaseHelper.querySharedKeys(projection, "_id = ?",
                            new String[] { uri.getLastPathSegment() }, null);
            break;
        // keysharing passes every caller argument through unchanged.
        case 90:
            aCursor =
                    databaseHelper.queryKeySharing(projection, selection, selectionArgs, sortOrder);
            break;
        case 60:
            // get all
            aCursor =
                    databaseHelper.queryCustomerInfo(projection, selection, selectionArgs, sortOrder);
            break;
        case 61:
            // get an customer info by ID
            long customerInfoId = ContentUris.parseId(uri);
            // The parsed long is turned back into a string for the bind, so customerinfo/7 binds
            // "7". A non-numeric segment fails in parseId before any query runs.
            aCursor =
                    databaseHelper.queryCustomerInfo(projection, "_id = ?",
                            new String[] { Long.toString(customerInfoId) }, null);
            break;

        case 70:
            // get all
            aCursor =
                    databaseHelper.queryVehicles(projection, selection, selectionArgs, sortOrder);
            break;
        // vehicle_state/4 binds "4" to vehicle_state. The caller's selection is replaced.
        case 71:
            // get filtered vehicles by state
            aListUri = uri.getPathSegments();
            aCursor =
                    databaseHelper.queryVehicles(projection,
                            "vehicle_state= ?",
                            new String[] { aListUri.get(1) }, sortOrder);
            break;

        // Tokens are only ever listed here, with the caller's filter.
        case 80:

            aCursor =
                    databaseHelper.queryTokens(projection, selection, selectionArgs, sortOrder);
            break;
        // The join cases pass only selection, arguments and sort order to queryWithBuilder; the
        // caller's projection is not forwarded. The INNER JOIN leaves out any booking whose
        // bookings_vehicle_id matches no vehicle _id.
        case 100:
            // booking and vehicle, joined on _id
            aSqLiteQueryBuilder
                    .setTables("bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingVehicleProjection);

            // The caller's selection is not combined with any fixed clause here, so its arguments
            // are passed unchanged.
            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;

        case 101:
            // get filtered booking and vehicle by booking state
            aListUri = uri.getPathSegments();

            aSqLiteQueryBuilder
                    .setTables("bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingVehicleProjection);
            // The fixed state filter goes into the builder's own WHERE, not into the caller's
            // selection. The builder wraps it in parentheses and ANDs it with any caller
            // selection. Its placeholder comes first in the final SQL, so its argument comes
            // first in bookingVehicleArgs, ahead of the caller's selection arguments.
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            // Worked example: booking_vehicle_by_booking_state/2 with selection "x = ?" and args
            // {"9"} gives a WHERE of (bookings_state= ?) AND (x = ?), bound to {"2","9"}.
            String[] bookingVehicleArgs =
                    stateArgs(selectionArgs, aListUri.get(1));
            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, bookingVehicleArgs, sortOrder);

            break;

        // The LEFT OUTER JOIN keeps booking-vehicle rows that have no synthesis for that vehicle,
        // with null synthesis columns. A vehicle with several synthesis rows repeats its booking
        // once per synthesis row.
        case 102:
            // booking AND vehicle AND synthesis JOIN, on booking_vehicle_id
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
                    + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingVehicleSynthesisProjection);

            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        case 103:
            // get filtered booking and vehicle and synthesis by state
            aListUri = uri.getPathSegments();

            // Uses the same join as case 102. The state filter and argument order follow case 101.
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
                    + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id");

            aSqLiteQueryBuilder.setProjectionMap(bookingVehicleSynthesisProjection);
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            String[] bookingVehicleSynthesisArgs =
                    stateArgs(selectionArgs, aListUri.get(1));
            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, bookingVehicleSynthesisArgs, sortOrder);

            break;

        // Parkings are joined by name, not by ID. bookings_startParking must equal parkings_name,
        // and the INNER JOIN drops bookings whose start parking has no parkings row.
        case 104:
            // booking and parking and vehicle join
            // to start parking
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name"
                    + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingParkingVehicleProjection);

            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        // Uses the same tables as case 104, with the bookings_state clause and stateArgs ordering
        // of case 101.
        case 105:
            // get filtered booking and vehicle and parking by booking state
            aListUri = uri.getPathSegments();
            // booking and parking and vehicle join
            // to start parking
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name"
                    + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id");

            aSqLiteQueryBuilder.setProjectionMap(bookingParkingVehicleProjection);
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            String[] bookingParkingVehicleArgs =
                    stateArgs(selectionArgs, aListUri.get(1));

            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, bookingParkingVehicleArgs, sortOrder);

            break;

        // Uses the same name-based parking join as case 104, without the vehicle table, so
        // bookings need no matching vehicle here.
        case 106:
            // booking and start parking join
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingParkingProjection);

            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        case 107:
            // get filtered booking and parking by booking state
            aListUri = uri.getPathSegments();
            // booking and parking
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name");

            aSqLiteQueryBuilder.setProjectionMap(bookingParkingProjection);
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            String[] bookingParkingArgs =
                    stateArgs(selectionArgs, aListUri.get(1));

            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, bookingParkingArgs, sortOrder);

            break;

        // Joins all four tables. Parkings and vehicle are inner joins that must match, and
        // synthesis is an outer join that may be null.
        case 108:
            // booking and parking and vehicle and synthesis join
            // to start parking
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name"
                    + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
                    + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id");

            aSqLiteQueryBuilder.setProjectionMap(bookingParkingVehicleSynthesisProjection);
            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        // Segment 1 becomes the first bound argument, ahead of the caller's arguments.
        case 109:
            // get filtered booking and vehicle and parking by booking state, AND synthesis
            aListUri = uri.getPathSegments();
            // booking and parking and vehicle join
            // to start parking
            aSqLiteQueryBuilder.setTables("bookings INNER JOIN parkings ON bookings.bookings_startParking = "
                    + "parkings.parkings_name"
                    + " INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id"
                    + " LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = synthesis.synthesis_vehicle_id");

            aSqLiteQueryBuilder.setProjectionMap(bookingParkingVehicleSynthesisProjection);
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            String[] allTablesArgs =
                    stateArgs(selectionArgs, aListUri.get(1));

            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, allTablesArgs, sortOrder);
            break;

        // bookings is the left table, so every booking appears even with no synthesis row for its
        // vehicle, and no vehicle row is required.
        case 110:
            // booking AND synthesis JOIN, on booking_vehicle_id
            aSqLiteQueryBuilder.setTables("bookings LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = "
                    + "synthesis.synthesis_vehicle_id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(bookingSynthesisProjection);

            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        case 111:
            // get filtered booking and synthesis by booking state
            // booking AND synthesis JOIN, on booking_vehicle_id
            aListUri = uri.getPathSegments();
            aSqLiteQueryBuilder.setTables("bookings LEFT OUTER JOIN synthesis ON bookings.bookings_vehicle_id = "
                    + "synthesis.synthesis_vehicle_id");

            aSqLiteQueryBuilder.setProjectionMap(bookingSynthesisProjection);
            aSqLiteQueryBuilder.appendWhere(WHERE_CLAUSE_BOOKINGS_STATE);

            String[] bookingSynthesisArgs =
                    stateArgs(selectionArgs, aListUri.get(1));
            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, bookingSynthesisArgs, sortOrder);
            break;

        // The URI has no numeric segment, so both state values come from fixed literals in this
        // case.
        case 112:
            // get the next booking and its vehicle
            aListUri = uri.getPathSegments();

            // booking and vehicle join, on vehicle ID
            aSqLiteQueryBuilder
                    .setTables("bookings INNER JOIN vehicle ON bookings.bookings_vehicle_id = vehicle._id");

            // Uses the same map as booking_vehicle, so both URIs expose the same columns.
            aSqLiteQueryBuilder.setProjectionMap(bookingVehicleProjection);

            String selectionBooking =
                    "bookings_state= ? OR bookings_state = ?";

            // appendWhere wraps this clause in parentheses, so the OR stays inside it. With a
            // caller selection s, the WHERE reads (bookings_state= ? OR bookings_state = ?) AND
            // (s).
            aSqLiteQueryBuilder.appendWhere(selectionBooking);

            // The two literals bind, in order, to the two placeholders in selectionBooking: state
            // 3 to the first and state 1 to the second. Caller selectionArgs follow them, as the
            // caller selection follows the appendWhere clause in the final SQL.
            String[] nextBookingArgs =
                    stateArgs(selectionArgs, Integer.toString(3), Integer.toString(1));

            // Any caller selectionArgs must line up with placeholders in the caller's selection
            // only, because the first two slots are already taken by "3" and "1".
            aCursor =
                    databaseHelper.queryWithBuilder(aSqLiteQueryBuilder, selection, nextBookingArgs,
                            sortOrder);
            break;
        // Starting from synthesis means only synthesis rows whose synthesis_vehicle_id matches a
        // vehicle _id appear. Bookings play no part.
        case 113:
            // synthesis and vehicle join
            aSqLiteQueryBuilder.setTables("synthesis INNER JOIN vehicle ON synthesis.synthesis_vehicle_id = vehicle._id");

            // and get request
            aSqLiteQueryBuilder.setProjectionMap(synthesisVehicleProjection);

            // There is no state filter, so the caller's arguments are passed as given.
            aCursor =
                    databaseHelper
                            .queryWithBuilder(aSqLiteQueryBuilder, selection, selectionArgs,
                                    sortOrder);
            break;
        // Registered codes with no case here also land in this default.
        default:
            throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }

        // The cursor watches the exact URI it was queried with, and the writes below notify the
        // URI they were given.
        aCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return aCursor;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String where,
            final String[] whereArgs) {
        int count = 0;
        // The result is the row count returned by the helper. Join URIs and registered codes
        // without a case throw in default.
        switch (uriMatcher.match(uri)) {

        // All three booking list URIs update bookings with the caller's where. The fixed state
        // filters that query uses for codes 5 and 6 are not applied here.
        case 1:
        case 5:
        case 6:
            count = databaseHelper.updateBookings(values, where, whereArgs);
            break;

        // The ID comes from parseId, and the caller's where and whereArgs are not passed on.
        case 21:
            // report ID
            long idReport = ContentUris.parseId(uri);
            count = databaseHelper.updateReportById(values, idReport);
            break;
        // Only whereArgs reach the helper; the where string is not passed.
        case 40:
            // visual report
            count = databaseHelper.updateVisualReportById(values, whereArgs);
            break;
        // Plain synthesis updates use the caller's where. Code 11 below goes by the parsed ID
        // instead.
        case 10:
            count = databaseHelper.updateSynthesis(values, where, whereArgs);
            break;

        case 11:
            // synthesis ID
            long idSynthesis = ContentUris.parseId(uri);
            count = databaseHelper.updateSynthesisById(values, idSynthesis);
            break;
        case 30:
            count = databaseHelper.updateParkings(values, where, whereArgs);
            break;
        // Ignores the caller's where and whereArgs and always targets the row whose _id is 1.
        case 60:

            count =
                    databaseHelper.updateCustomerInfo(values, "_id = ?",
                            new String[] { Long.toString(1) });
            break;

        // customerinfo/7 updates the row whose _id is "7", and a non-numeric segment throws in
        // parseId.
        case 61:
            // customer info ID
            long customerInfoId = ContentUris.parseId(uri);
            count =
                    databaseHelper.updateCustomerInfo(values, "_id = ?",
                            new String[] { Long.toString(customerInfoId) });
            break;
        // Vehicles, tokens, shared keys and keysharing all pass the caller's where and whereArgs
        // through unchanged.
        case 70:
            count = databaseHelper.updateVehicles(values, where, whereArgs);
            break;
        case 80:

            count = databaseHelper.updateTokens(values, where, whereArgs);
            break;
        case 50:
            count = databaseHelper.updateSharedKeys(values, where, whereArgs);
            break;
        case 90:
            count = databaseHelper.updateKeySharing(values, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("UnknownMethod URI" + uri);
        }

        // Observers are notified only when at least one row changed. A count of 0 sends no
        // notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // A zero count can mean no rows matched. It is never a signal that the URI was unknown,
        // since unknown URIs throw above.
        return count;
    }

    /**
     * Insert.
     * @param uri the uri
     * @param values the values
     * @return the uri
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {

        Uri inserted = null;
        // There is no default branch, so a URI whose code has no case returns null.
        switch (uriMatcher.match(uri)) {
        // The three booking list URIs all insert into bookings. The new row ID is appended to the
        // URI used, so booking with ID 12 returns booking/12.
        case 1:
        case 5:
        case 6:
            long id = databaseHelper.insertBooking(values);
            inserted = ContentUris.withAppendedId(uri, id);
            break;

        // Only list URIs accept inserts. ID, state and join URIs have no case here.
        case 30:
            long idParking = databaseHelper.insertParking(values);
            inserted = ContentUris.withAppendedId(uri, idParking);
            break;
        // Shared keys and keysharing are inserted through separate helper methods, each appending
        // its own new ID.
        case 50:

            long idKey = databaseHelper.insertSharedKey(values);
            inserted = ContentUris.withAppendedId(uri, idKey);
            break;
        case 90:
            long idKeySharing = databaseHelper.insertKeySharing(values);
            inserted = ContentUris.withAppendedId(uri, idKeySharing);
            break;

        case 40:
            long idVR = databaseHelper.insertVisualReport(values);
            inserted = ContentUris.withAppendedId(uri, idVR);
            break;

        case 60:

            long idCustomerInfo = databaseHelper.insertCustomerInfo(values);
            inserted = ContentUris.withAppendedId(uri, idCustomerInfo);
            break;
        case 70:
            long idVehicle = databaseHelper.insertVehicle(values);
            inserted = ContentUris.withAppendedId(uri, idVehicle);
            break;
        case 80:
            long idToken = databaseHelper.insertToken(values);
            inserted = ContentUris.withAppendedId(uri, idToken);
            break;
        case 10:
            long idSynthesis = databaseHelper.insertSynthesis(values);
            inserted = ContentUris.withAppendedId(uri, idSynthesis);
            break;
        case 20:
            long idReport = databaseHelper.insertReport(values);
            inserted = ContentUris.withAppendedId(uri, idReport);
            break;

        }
        // Notifies the URI passed in, not the returned row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(final Uri uri, final String where, final String[] whereArgs) {
        int count = 0;
        // There is no default branch, so an unmatched code leaves count at 0.
        switch (uriMatcher.match(uri)) {
        // As in update, the booking list URIs delete from bookings with only the caller's where,
        // without the state filters query uses.
        case 1:
        case 5:
        case 6:
            // The helper's result is narrowed to int before being returned.
            count = (int) databaseHelper.deleteBookings(where, whereArgs);
            break;

        case 30:
            count = (int) databaseHelper.deleteParkings(where, whereArgs);
            break;

        case 50:
            // shared keys
            count = (int) databaseHelper.deleteSharedKeys(where, whereArgs);
            break;
        case 90:
            count = (int) databaseHelper.deleteKeySharing(where, whereArgs);
            break;
        case 40:
            // visual reports
            count = (int) databaseHelper.deleteVisualReports(where, whereArgs);
            break;
        case 60:
            count = (int) databaseHelper.deleteCustomerInfo(where, whereArgs);
            break;
        // Each table's delete gets the caller's where and whereArgs as given, so a null where is
        // passed on unchanged.
        case 70:
            count = (int) databaseHelper.deleteVehicles(where, whereArgs);
            break;
        case 10:
            count = (int) databaseHelper.deleteSynthesis(where, whereArgs);
            break;
        case 20:
            count = (int) databaseHelper.deleteReports(where, whereArgs);
            break;
        case 80:
            count = (int) databaseHelper.deleteTokens(where, whereArgs);
            break;

        }
        // Unlike update, delete notifies observers even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

}
