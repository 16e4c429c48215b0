package com.solraria.car.control.simcommunication.exceptions;

/**
 *	Exception for errors during the APDU exchanges. 
 * */
public class ErrorApduException extends Exception{

	/**
	 * A fixed serial version keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public constructor.
	 * 
	 * @param cause String describing cause of the Exception
	 */
	public ErrorApduException(String cause) {
		super(cause);
	}
}
