/*
 * Gives the data layer one object for reading and writing every table of the CarControl database.
 * Each method names its table and passes its arguments straight to SQLiteDatabase. The constructor
 * opens the database once, and every method then uses that same connection, so an instance must
 * exist before any call. Callers own and close the cursors they get back. Selection strings use ?
 * placeholders filled from the matching argument arrays, and a null selection reaches every row of
 * the table.
 */
package com.solraria.car.control.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

final class SqlTableAccess {
    /**
     * The single connection that all methods use, set in the constructor.
     */
    private SQLiteDatabase database;
    /**
     * Opening may create the file and run onCreate or onUpgrade on the calling thread, so the
     * first construction can be slow. getWritableDatabase throws SQLiteException if the database
     * cannot be opened for writing.
     */
    public SqlTableAccess(Context context) {
        CarControlDbHelper dbHelper = new CarControlDbHelper(context);
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row. SQLiteDatabase.insert reports
     * that failure through its return value instead of throwing.
     */
    public final long insertToken(ContentValues contentValues) {
        return database.insert("tokens", null, contentValues);
    }

    /**
     * The id is turned into text to fill the single ? of the where clause. The return value is the
     * number of rows changed, which is 0 when no token has that id.
     */
    public final int updateTokenById(ContentValues contentValues, long id) {
        String[] idArgs = {Long.toString(id)};
        return database.update("tokens", contentValues, "_id = ?", idArgs);
    }

    public final int updateTokens(ContentValues contentValues, String selection, String[] selectionArgs) {
        return database.update("tokens", contentValues, selection, selectionArgs);
    }

    /**
     * SQLiteDatabase.delete returns an int, widened here to long, as in the other delete methods.
     * A null selection removes every token.
     */
    public final long deleteTokens(String selection, String[] selectionArgs) {
        return database.delete("tokens", selection, selectionArgs);
    }

    /**
     * No grouping, having clause or limit is applied. The returned cursor stays open over the
     * result until the caller closes it.
     */
    public final Cursor queryTokens(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("tokens", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final Cursor queryBookings(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("bookings", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertBooking(ContentValues contentValues) {
        return this.database.insert("bookings", null, contentValues);
    }

    public final long deleteBookings(String selection, String[] selectionArgs) {
        return this.database.delete("bookings", selection, selectionArgs);
    }

    public final int updateBookings(ContentValues contentValues, String selection, String[] selectionArgs) {
        return this.database.update("bookings", contentValues, selection, selectionArgs);
    }

    /**
     * The limit of "1" caps the result at one row. Since _id is the primary key there is at most
     * one match anyway, and the cursor is empty when the id is unknown.
     */
    public final Cursor queryReportById(long id, String[] projection) {
        String[] idArgs = {Long.toString(id)};
        return this.database.query("reports", projection, "_id = ?", idArgs, null, null, null, "1");
    }

    public final int updateReportById(ContentValues contentValues, long id) {
        String[] idArgs = {Long.toString(id)};
        return this.database.update("reports", contentValues, "_id = ?", idArgs);
    }

    public final long insertReport(ContentValues contentValues) {
        return this.database.insert("reports", null, contentValues);
    }

    public final Cursor queryReports(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("reports", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long deleteReports(String selection, String[] selectionArgs) {
        return this.database.delete("reports", selection, selectionArgs);
    }

    /**
     * This query method takes no sort argument, so rows come back in whatever order SQLite
     * produces.
     */
    public final Cursor queryVisualReports(String[] projection, String selection, String[] selectionArgs) {
        return this.database.query("visualReports", projection, selection, selectionArgs, null, null, null, null);
    }

    public final long insertVisualReport(ContentValues contentValues) {
        return this.database.insert("visualReports", null, contentValues);
    }

    public final long deleteVisualReports(String selection, String[] selectionArgs) {
        return this.database.delete("visualReports", selection, selectionArgs);
    }

    /**
     * This by-id method takes the id already as text. The array must hold exactly one value, for
     * the one placeholder in "_id = ?".
     */
    public final int updateVisualReportById(ContentValues values, String[] id) {
        return this.database.update("visualReports", values, "_id = ?", id);
    }

    public final Cursor querySynthesis(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("synthesis", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertSynthesis(ContentValues contentValues) {
        return this.database.insert("synthesis", null, contentValues);
    }

    /**
     * Works like updateTokenById: the long id becomes the single bind argument, and the result is
     * the number of synthesis rows changed.
     */
    public final int updateSynthesisById(ContentValues values, long id) {
        String[] idArgs = {Long.toString(id)};
        return this.database.update("synthesis", values, "_id = ?", idArgs);
    }

    public final int updateSynthesis(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update("synthesis", values, selection, selectionArgs);
    }

    public final long deleteSynthesis(String selection, String[] selectionArgs) {
        return this.database.delete("synthesis", selection, selectionArgs);
    }

    public final Cursor queryParkings(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("parkings", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertParking(ContentValues contentValues) {
        return this.database.insert("parkings", null, contentValues);
    }

    public final long deleteParkings(String selection, String[] selectionArgs) {
        return this.database.delete("parkings", selection, selectionArgs);
    }

    public final int updateParkings(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update("parkings", values, selection, selectionArgs);
    }

    public final Cursor querySharedKeys(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("sharedkeys", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertSharedKey(ContentValues contentValues) {
        return this.database.insert("sharedkeys", null, contentValues);
    }

    public final int updateSharedKeys(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update("sharedkeys", values, selection, selectionArgs);
    }

    public final long deleteSharedKeys(String selection, String[] selectionArgs) {
        return this.database.delete("sharedkeys", selection, selectionArgs);
    }

    public final Cursor queryKeySharing(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("keysharing", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertKeySharing(ContentValues contentValues) {
        return this.database.insert("keysharing", null, contentValues);
    }

    public final int updateKeySharing(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update("keysharing", values, selection, selectionArgs);
    }

    public final long deleteKeySharing(String selection, String[] selectionArgs) {
        return this.database.delete("keysharing", selection, selectionArgs);
    }

    public final Cursor queryCustomerInfo(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return this.database.query("customerInfo", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    public final long insertCustomerInfo(ContentValues contentValues) {
        return this.database.insert("customerInfo", null, contentValues);
    }

    public final int updateCustomerInfo(ContentValues values, String where, String[] whereArgs) {
        return this.database.update("customerInfo", values, where, whereArgs);
    }

    public final long deleteCustomerInfo(String where, String[] whereArgs) {
        return this.database.delete("customerInfo", where, whereArgs);
    }

    /**
     * Same pass-through as the other query methods, with columns, where and orderBy in the roles
     * of projection, selection and sortOrder. A null columns array returns every vehicle column.
     */
    public final Cursor queryVehicles(String[] columns, String where, String[] whereArgs, String orderBy) {
        return this.database.query("vehicle", columns, where, whereArgs, null, null, orderBy, null);
    }

    public final long insertVehicle(ContentValues values) {
        return this.database.insert("vehicle", null, values);
    }

    public final long deleteVehicles(String where, String[] whereArgs) {
        return this.database.delete("vehicle", where, whereArgs);
    }

    public final int updateVehicles(ContentValues values, String where, String[] whereArgs) {
        return this.database.update("vehicle", values, where, whereArgs);
    }

    /**
     * The caller's builder supplies the tables, any join and any projection map, and this method
     * runs it on the shared connection. The projection is null, so SQLiteQueryBuilder selects
     * every column, or every value of its projection map when one is set. With a map like the two
     * column maps in this package, that would be the aliased expressions. Grouping and having are
     * not used.
     */
    public final Cursor queryWithBuilder(SQLiteQueryBuilder sqlBuilder, String where, String[] whereArgs, String sortBy) {
        return sqlBuilder.query(this.database, null, where, whereArgs, null, null, sortBy);
    }
}
