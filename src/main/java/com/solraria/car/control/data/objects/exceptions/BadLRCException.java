package com.solraria.car.control.data.objects.exceptions;

/**
 * Thrown when the LRC of a frame read from the vehicle does not match its content.
 */
public final class BadLRCException extends Exception {

	/**
	 * The string becomes the exception's detail message.
	 */
	public BadLRCException(String string) {
		super(string);
	}

}
