/*
 * Checked exception thrown when a visual state query finds no rows.
 */
package com.solraria.car.control.data.sql.exception;

public final class VisualStateQueryException extends Exception {

	public VisualStateQueryException(String string) {
		super(string);
	}

}
