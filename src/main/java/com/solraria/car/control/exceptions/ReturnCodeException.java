/*
 * Checked exception that carries an integer return code along with its message; the message-only
 * constructor leaves the code at 0.
 */
package com.solraria.car.control.exceptions;

public final class ReturnCodeException extends Exception {
    private int returnCode;
    public ReturnCodeException(String str) {
	super(str);
    }

    public ReturnCodeException(int returnCode, String str) {
	super(str);
	this.returnCode = returnCode;
    }

    public final int getReturnCode() {
	return returnCode;
    }


}
