/*
 * Checked exception built from a message string alone, with no cause.
 */
package com.solraria.car.control.data.sql.exception;

public final class DataException extends Exception {

	public DataException(String string) {
		super(string);
	}

}
