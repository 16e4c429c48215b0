package com.solraria.car.control.tools;

/**
 * This class has been created for easier conversion of Hex. String.
 */
public class HexStringConverter {
	
	/**
	 * Returns HexString out of a Byte Array conversion.
	 * @param bArray The byte array that has to be converted.
	 * @return		The resulting HexString.
	 */
	public static String byteArrayToHexString(byte[] bArray) {
		String retorno = "";
		if (bArray != null) {
			for (int i : bArray) {
				// Masking with 0xff drops the sign of negative bytes, and adding 0x100 forces
				// three hex digits so substring(1) keeps two. For example, byte 0x0A gives "10a",
				// which becomes "0a".
				retorno +=
				Integer.toString((i & 0xff) + 0x100, 16).substring(1);
			}
		}
		return retorno;
	}
	
	/**
	 * Returns HexString out of a Byte Array conversion.
	 * @param bArray The byte array that has to be converted.
	 * @return		The resulting HexString.
	 */
	public static String byteArrayToHexString(byte[] bArray, int offset, int size) {
		String retorno = "";
		if (bArray != null) {
			// When offset plus size runs past the array, size is clipped to the bytes that remain.
			// A negative offset is not checked.
			if(size + offset > bArray.length) size = bArray.length - offset;
			for (int i=offset; i<offset+size;i++) {
				retorno +=
				Integer.toString((bArray[i] & 0xff) + 0x100, 16).substring(1);
			}
		}
		return retorno;
	}
	
	/**
	 * Converts a Hex String to a byte array.
	 * 
	 * @param s Hex String to be converted.
	 * @return Byte Array converted.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// The input needs an even length, because an odd length reads one character past the end.
		// A non-hex character gives digit -1.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
	
	public static boolean luhnTest(String number) {
	    int s1 = 0, s2 = 0;
	    String reverse = new StringBuffer(number).reverse().toString();
	    for (int i = 0; i < reverse.length(); i++) {
	        int digit = Character.digit(reverse.charAt(i), 10);
	        if (i % 2 == 0) {// this is for odd digits, they are 1-indexed in the algorithm
	            s1 += digit;
	        } else {// add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
	            // A doubled digit above 9 has its two digits summed. For example, 7 doubles to 14,
	            // and 14 minus 9 gives 5.
	            s2 += 2 * digit;
	            if (digit >= 5) {
	                s2 -= 9;
	            }
	        }
	    }
	    return (s1 + s2) % 10 == 0;
	}
	
	public static int byteArrayToInt(byte[] key)
	{
		// Bytes are read big-endian, so {0x01, 0x02} gives 258. Arrays longer than 4 use only the
		// first byte, and an empty array throws ArrayIndexOutOfBoundsException.
		if (key.length == 4)
			return (key[3]&0xFF) | ((key[2]&0xFF)<<8) | ((key[1]&0xFF)<<16) | ((key[0]&0xFF)<<24 );
		else if (key.length == 3)
			return (key[2]&0xFF) | ((key[1]&0xFF)<<8) | ((key[0]&0xFF)<<16);
		else if (key.length == 2)
			return (key[1]&0xFF) | ((key[0]&0xFF)<<8);
		else
			return key[0]&0xFF;
	}
}
