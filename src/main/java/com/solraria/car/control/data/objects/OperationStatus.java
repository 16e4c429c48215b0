package com.solraria.car.control.data.objects;

import java.io.Serializable;

/**
 * Operation status, composed by command and status (Integers)
 * <p>Provides the method to set or get this parameters
 */
public final class OperationStatus implements Serializable{

	// =============================================================================================
	// Properties
	// =============================================================================================
	/**
	 * Private serial version UID
	 */
	private static final long serialVersionUID = -8736064573502250346L;
	
	/**
	 * None operation
	 */
	public static final int OPERATION_NOP = 0x00;
	
	/**
	 * Lock operation
	 * <p>Request car lock/</p>
	 */
	public static final int OPERATION_LOCK = 0x01;
	
	/**
	 * Unlock operation
	 * <p>Request car unlock/</p>
	 */
	public static final int OPERATION_UNLOCK = 0x02;
	
	/**
	 * End of operation
	 */
	public static final int OPERATION_END = 0x03;

	/**
	 * Start of operation
	 */
	public static final int OPERATION_START = 0x04;
	
	/**
	 * STOP operation
	 * <p>Request car to stop engine/</p>
	 */
	public static final int OPERATION_STOP = 0x05;

	/**
	 * Presence phone operation
	 */
	public static final int OPERATION_FIRSTPRESENCEPHONE = 0x06;

	/**
	 * Presence phone operation
	 */
	public static final int OPERATION_LATERPRESENCEPHONE = 0x07;

	/**
	 * Start engine operation
	 * <p>Request car to start engine/</p>
	 */

	public static final int OPERATION_START_ENGINE = 0x08;

	/**
	 * Charger operation
	 */
	public static final int OPERATION_CHARGER = 0x09;

	/**
	 * Transportation operation
	 * <p>Request car to check transportation mode/</p>
	 */

	public static final int OPERATION_TRANSPORTATION = 0x0A;

	/**
	 * Barrier operation
	 * <p>Request car to check car availability/</p>
	 */

	public static final int OPERATION_BARRIER = 0x0B;

	/**
	 * ADML authentication operation
	 */

	public static final int OPERATION_AUTH_ADML = 0x0C;

	/**
	 * Nothing happened => status NA
	 */
	public static final int STATUS_NOSTATUS = 0x00;
	
	/**
	 * No key was detected on hand during operation
	 */
	public static final int STATUS_NOKEY = 0x01;

	/**
	 * Current valid key was not found during operation
	 */
	public static final int STATUS_INVALIDKEY = 0x02;
	
	/**
	 * The user badge is revoked
	 */
	public static final int STATUS_REVOKEDKEY = 0x03;
	
	/**
	 * Operation went fine, no warning, everything's fine
	 */
	public static final int STATUS_OK = 0x04;
	
	/**
	 * Operation went fine, but feedback has to be double checked
	 */
	public static final int STATUS_WARNING = 0x05;
	
	/**
	 * The temporary user badge is revoked
	 */
	public static final int STATUS_TEMPKEYREVOKED = 0x06;
	
	/**
	 * Temp key recognised key, everything was fine
	 */
	public static final int STATUS_TEMPKEYOK = 0x07;
	
	/**
	 * Car was not in range of card reader / beacons
	 */
	public static final int STATUS_OUTOFRANGE = 0x08;
	
	/**
	 * The requested operation is not available
	 */
	public static final int STATUS_NOTAVAILABLE = 0x09;
	
	/**
	 * The action is ended.
	 */
	public static final int STATUS_DONE = 0x0A;
	
	/**
	 * Operation code
	 */
	private int operation;
	
	/**
	 * Status code
	 */
	private int status;

	// =============================================================================================
	// Constructors
	// =============================================================================================
	/**
	 * Default constructor
	 * <p>Set the properties to 0x00</p>
	 */
	public OperationStatus(){
		this.operation = 0;
		this.status = 0;
	}
	
	/**
	 * Constructor
	 * <p>Set the element using integer</p>
	 * @param operation Operation code
	 * @param status Status code
	 */
	public OperationStatus(int operation, int status){
		this.operation = operation;
		this.status = status;
		this.checkCoherence();
	}
	
	/**
	 * Constructor
	 * <p>Instantiate the element using byte, 4bit per 4bit</p>
	 * @param _byte 8 bits to set, 4 first for command, else for status
	 */
	public OperationStatus(byte _byte){
		// Java bytes are signed; adding 256 makes 0xA4 read as 164 rather than -92, so the shift
		// yields operation 10 and not a negative value.
		int tmp = _byte;
		if(tmp < 0)
			tmp += 256;

		// The high nibble is the operation and the low nibble is the status, e.g. 0x14 is LOCK
		// with status OK.
		this.operation = (tmp & 0xF0) >> 4;
		this.status = tmp & 0x0F;
		this.checkCoherence();
	}

	// =============================================================================================
	// Methods
	// =============================================================================================
	/**
	 * Get the operation code
	 * @return Operation code
	 */
	public final int getOperation(){
		return this.operation;
	}
	
	/**
	 * Get the status code
	 * @return Status code
	 */
	public final int getStatus(){
		return this.status;
	}
	
	/**
	 * Get the operation status element in byte to be send as feedback
	 * @return Byte code
	 */
	public final byte getByte(){
		// getByte reverses the byte constructor: operation 2 with status 4 gives 0x24; operation
		// and status are kept at or below 12 and 10 only when they were set through a constructor
		// that clamps them.
		return (byte) ((this.operation << 4) + this.status);
	}
	
	/**
	 * Force the properties to be in authorized range :
	 * operation is at most 12
	 * <p>status is at most 10</p>
	 */
	private void checkCoherence(){
		// Only upper bounds are enforced; a negative value passed to the int constructor is kept
		// and would corrupt getByte.
		if(this.operation > 12)
			this.operation = 12;
		
		if(this.status > 10)
			this.status = 10;
	}

	// =============================================================================================
	// Object specific methods
	// =============================================================================================
	/**
	 * Represents the Operation status element as an hex String
	 * <p>Look like that :</p>
	 * <p>0xOS where O is the Operation code and S the status code</p>
	 * @return Operation string represented in hex
	 */
	@Override
	public final String toString() {
		// Each part is written without padding, so operation 10 with status 4 reads "0xa4", and
		// values of 16 or more would add extra digits.
		return "0x"+ Integer.toHexString(this.operation) + Integer.toHexString(this.status);
	}
}
