package com.solraria.ContiSIMService.secureelement;

/**
 * Byte constants used when accessing the SE on the platform.
 */
public interface SecureElementKeys {
    /** Status word 69 85 */
    byte[] SW_NOT_AUTHENTICATED = new byte[]{(byte)0x69, (byte)0x85};

    /** Status word 6A 80 */
    byte[] SW_AUTH_FAILED = new byte[]{(byte)0x6A, (byte)0x80};

    /** Status word 6D 00 */
    byte[] SW_INS_NOT_SUPPORTED = new byte[]{(byte)0x6D, (byte)0x00};

    /** Status word 90 00 */
    byte[] SW_OK = new byte[]{(byte)0x90, (byte)0x00};

    /** ASCII "aesApp" */
    byte[] AID = new byte[]{(byte) 0x61, (byte) 0x65, (byte) 0x73, (byte) 0x41, (byte) 0x70, (byte) 0x70 };
}
