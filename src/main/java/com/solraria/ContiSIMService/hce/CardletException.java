package com.solraria.ContiSIMService.hce;

/**
 * A cardlet throws this exception when it encounters an error. It contains a
 * return status word to report the error to the CAD.
 */
public final class CardletException extends Exception {

	private byte[] returnCode;

	public CardletException(String message) {
		super(message);
	}

	/**
	 * Without a code, getReturnCode() returns null, and processCommandApdu copies the code of
	 * every CardletException it catches.
	 */
	public CardletException(String message, byte[] code) {
		
		super(message);
		returnCode = code;
	}

	public final byte[] getReturnCode() {
		return returnCode;
	}

}
