package com.solraria.ContiSIMService.secureelement;

/**
 * Byte constants used when accessing the SE on the platform.
 */
public interface SecureElementKeys {
    /** Status word 69 85 */
    byte[] SW_CONDITIONS_NOT_SATISFIED = new byte[]{(byte)0x69, (byte)0x85};

    /** Status word 6A 80 */
    byte[] SW_WRONG_DATA = new byte[]{(byte)0x6A, (byte)0x80};

    /** Status word 6D 00 */
    byte[] SW_INS_NOT_SUPPORTED = new byte[]{(byte)0x6D, (byte)0x00};

    /** Status word 90 00 */
    byte[] SW_SUCCESS = new byte[]{(byte)0x90, (byte)0x00};

    /** ASCII "aesApp" */
    byte[] AES_APP = new byte[]{(byte) 0x61, (byte) 0x65, (byte) 0x73, (byte) 0x41, (byte) 0x70, (byte) 0x70 };
}
