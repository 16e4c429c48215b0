/*
 * Maps each BLE command to the single byte sent as the first byte of a vehicle frame, and turns a
 * received byte back into a command through valueOf(byte).
 */
package com.solraria.car.control.data.ble;

// Commandes ble
public enum BleCommand
{
    LOCK((byte) 0x01),
    UNLOCK((byte) 0x02),
    AUTH_START((byte) 0x03),
    PASE_AUTHENT((byte) 0x05),
    GET_RND((byte) 0x10),
    RSSI_PROXIMITY((byte) 0x30),
    RANDOM_T1((byte) 0x00),
    /**
     * Values above 0x7F need a (byte) cast because Java bytes are signed, so 0xFC is stored as -4.
     */
    GET_VEHICLE_DATA((byte) 0xFC),
	DISCONNECTION((byte) 0xFD),
    CONNECTION((byte) 0xFE),
    NONE((byte) 0xFF);
	
    private byte value;
    
    private BleCommand(byte value){
    	this.value = value;
    }
    
    public byte getValue() {
		return value;
	}

	/**
	 * Overloads the enum's valueOf(String) for raw bytes; any byte without a case, including 0xFF,
	 * falls through to NONE, e.g. 0x04 returns NONE.
	 */
	public static BleCommand valueOf(byte value){
    	BleCommand bleCommand = NONE;
    	
		switch(value){
		case 0x01:
			bleCommand = LOCK;
			break;
			
		case 0x02:
			bleCommand = UNLOCK;
			break;	
		
		case 0x03:
			bleCommand = AUTH_START;
			break;	
			
		case 0x05:
			bleCommand = PASE_AUTHENT;
			break;	
			
		case 0x10:
			bleCommand = GET_RND;
			break;	
			
		case 0x30:
			bleCommand = RSSI_PROXIMITY;
			break;	
			
		case 0x00:
			bleCommand = RANDOM_T1;
			break;	
			
		case (byte) 0xFE:
			bleCommand = CONNECTION;
			break;
		case (byte) 0xFD:
			bleCommand = DISCONNECTION;
			break;
			
		case (byte) 0xFC:
			bleCommand = GET_VEHICLE_DATA;
			break;
		}
		
		return bleCommand;
    }
}
