/*
 * Checked exception that the booking queries throw when no row matches.
 */
package com.solraria.car.control.data.sql.exception;

public final class BookingQueryException extends Exception {

	public BookingQueryException(String string) {
		super(string);
	}

	}
