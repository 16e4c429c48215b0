package com.solraria.car.control.tools;

import com.solraria.car.control.RequestType;
import com.solraria.car.control.ResultCode;
import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.data.consts.SekorWSConsts;

/**
 * Class provides mapping of error and request codes to text names.
 */
public final class CodeNames implements SekorSIMConsts, SekorWSConsts {
	
    // mapping method for SIM library error codes
	/**
	 * Returns the name of the error code in String format out of an int Error Number.
	 * @param code An int with the code of the error.
	 * @return The name of the error.
	 */
	public static String getSimErrorMessage (int code) {
		// Any code not listed, including 0, maps to UNKNOWN_ERROR. A caller cannot tell an
		// unlisted code from one that maps to that name.
		switch (code) {
			case 1	:	return ResultCode.OK.toString();
			case 100	:	return ResultCode.PIN_FAILED.toString();
			case 102	:	return ResultCode.PIN_BLOCKED.toString();
			case 110	:	return ResultCode.PIN_UPDATE_FAILED.toString();
			case -1	:	return ResultCode.SIM_ACCESS_FAILED.toString();
			case -2	:	return ResultCode.APDU_PROCESS_FAILED.toString();
			case -3	:	return ResultCode.COMMAND_NOT_FOUND.toString();
			case -4	:	return ResultCode.SECURE_SERVICE_NOT_COMPATIBLE.toString();
			default			:	return ResultCode.UNKNOWN_ERROR.toString();
		}
	}
	// mapping method for SIM library request codes
	/**
	 * Returns the name of the request code in String format out of an int Request Number.
	 * @param code An int with the code of the request.
	 * @return The name of the request.
	 */
	public static String getSimCommandName (int code) {
		// SIM command numbers are a separate space from the server numbers in getWsCommandName.
		// For example, 13 here and 16 there both give DO_SHARE_KEY.
		switch (code) {
			case 8	: return RequestType.DO_WRITE_BUFFER.toString();
            case 9	: return RequestType.DO_GET_BUFFER.toString();
			case 4			: return RequestType.DO_AUTHENT_SECRET_KEY.toString();
			case 12				: return RequestType.DO_GET_UUID.toString();
			
			case 3				: return RequestType.DO_GET_SYNTHESIS.toString();
			case 1				: return RequestType.DO_GET_EVENT_BYTE.toString();
			// Codes 21 and 22 share one name, so the name cannot be turned back into a single
			// code.
			case 21	: return RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS.toString();
			case 22	: return RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS.toString();
            
            case 11         	:   return RequestType.DO_WRITE_PROFILE.toString();
            case 2      	:   return RequestType.DO_WRITE_EVENT_BYTE.toString();
            case 10           	:   return RequestType.DO_GET_PROFILE.toString();
            case 14            	:   return RequestType.DO_VERIFY_PIN.toString();
            case 15            	:   return RequestType.DO_UPDATE_PIN.toString();
		    
		    case 218			: return RequestType.DO_WRITE_CAR_KEY_FIRST.toString();
		    case 219			: return RequestType.DO_WRITE_CAR_KEY_SECOND.toString();
            
		    case 13	: return RequestType.DO_SHARE_KEY.toString();

		    // These four codes return the literal "0" instead of a RequestType name. Callers can
		    // therefore tell them apart from UNKNOWN_METHOD.
		    case 16	: return "0";
		    case 18	: return "0";
		    case 19	: return "0";
		    case 20	: return "0";
			
			// A new SIM command needs its own case here, or its name reads as UNKNOWN_METHOD.
			default								: return RequestType.UNKNOWN_METHOD.toString();
		}
	}
	
	// mapping method for Server error codes
	/**
	 * Returns the String name of the error code out of an int Error Number.
	 * @param code An int with the code of the error.
	 * @return The name of the error.
	 */
	public static String getWsErrorMessage (int code) {
		// Server codes are grouped in blocks of hundreds. A new code needs its own case, or it
		// falls through to UNKNOWN_ERROR.
		switch (code) {
			case 1							:	return ResultCode.OK.toString();
			case 2				:	return ResultCode.NO_CONNECTION.toString();
			case 100		:	return ResultCode.AUTHENTICATION_FAILED.toString();
			case 101	:	return ResultCode.WRONG_REQUEST_PARAMETERS.toString();
			case 102				:	return ResultCode.USER_DISABLED.toString();
			case 103				:	return ResultCode.PUSH_NOT_SENT.toString();
			case 997				:	return ResultCode.SEKOR_SERVER_DOWN.toString();
			case 998				:	return ResultCode.CLIENT_SERVER_DOWN.toString();
			case 201	:	return ResultCode.NO_NEXT_BOOKING.toString();
			
			// Within these blocks the numbers are not in order, so check the whole switch before
			// adding a code to avoid a duplicate case label.
			case 401	:	return ResultCode.BOOKING_ALREADY_STARTED.toString();
			case 403	:	return ResultCode.NO_BOOKING_TO_START.toString();

			case 503		:	return ResultCode.END_BOOKING_NOT_ALLOWED.toString();
			case 501		:	return ResultCode.NO_BOOKING_TO_END.toString();
			
			case 601						:	return ResultCode.PARKING_NOT_FOUND.toString();
			case 602	:	return ResultCode.NO_CAR_AVAILABLE.toString();
			case 603					:	return ResultCode.NO_PRIVATE_BOOKING.toString();
			
			case 701						:	return ResultCode.UNKNOWN_CAR.toString();
			case 704					:	return ResultCode.ERROR_DECODING_FILE.toString();

			case 702				:	return ResultCode.NO_DETAILED_STATE_CAR.toString();
			case 703			:	return ResultCode.NO_VISUAL_STATE_CAR.toString();

			case 801						:	return ResultCode.PARKING_NOT_FOUND_WITH_GPS.toString();
			case 802		:	return ResultCode.FREE_FLOATING_INCOMPATIBLE.toString();
			case 901				:	return ResultCode.SHARING_KEY_NOT_ALLOWED.toString();
			case 902				:	return ResultCode.NO_SHARED_KEY_FOUND.toString();
			case 903				:	return ResultCode.AUTHORIZATION_FAILED.toString();
			case 904			:	return ResultCode.PHONE_NUMBER_NOT_FOUND.toString();
			case 905				:	return ResultCode.USER_PUBLIC_KEY_NOT_FOUND.toString();

			case 303                 : return ResultCode.CAR_DISABLED.toString();
			case 304         : return ResultCode.KEY_IN_ANOTHER_DEVICE.toString();
            case 120                 : return ResultCode.LOGIN_FAILED.toString();
            case 121         : return ResultCode.REGISTER_USER_FAILED.toString();
			
			default														:	return ResultCode.UNKNOWN_ERROR.toString();
		}
	}
	
	// mapping method for Server request codes
	/**
	 * Returns the String name of the request code out of an int Request Number.
	 * @param code An int with the code of the request.
	 * @return The name of the request.
	 */
	public static String getWsCommandName(int code) {
		// Codes 3 and 22 both map to DO_END_BOOKING, so that name cannot be mapped back to a
		// single code.
		switch (code) {
			case 25					: return RequestType.DO_REGISTER_USER.toString();
			case 16			: return RequestType.DO_SHARE_KEY.toString();
			
			case 1		: return RequestType.DO_GET_NEXT_BOOKING.toString();
			case 2		: return RequestType.DO_START_BOOKING.toString();
			case 3			: return RequestType.DO_END_BOOKING.toString();
			case 22			: return RequestType.DO_END_BOOKING.toString();
			case 4		: return RequestType.DO_SEND_SYNTHESIS.toString();
			case 5			: return RequestType.DO_SEND_REPORT.toString();
			case 6			: return RequestType.DO_GET_REPORT.toString();
			case 7			: return RequestType.DO_NEW_BOOKING.toString();
			case 8	: return RequestType.DO_GET_CAR_AVAILABILITIES.toString();
			case 9			: return RequestType.DO_GET_PARKINGS.toString();
			case 14		: return RequestType.DO_SEND_PUBLIC_KEY.toString();
			case 17	: return RequestType.DO_GET_TEMPORARY_KEYS.toString();
			case 13		: return RequestType.DO_UPDATE_BOOKING.toString();
			case 15	: return RequestType.DO_GET_SERVER_PUBLIC_KEY.toString();
			case 19	: return RequestType.DO_GET_CUSTOMER_INFO.toString();
			case 20	: return RequestType.DO_GET_FREE_VEHICLES.toString();
			case 10		: return RequestType.DO_DELETE_BOOKING.toString();
			case 11		: return RequestType.DO_GET_VISUAL_REPORT.toString();
            case 12: return RequestType.DO_SEND_VISUAL_REPORT.toString();
			case 23		: return RequestType.DO_GET_CAR_TOKENS.toString();
			case 21		: return RequestType.DO_GET_PERSONALCAR.toString();
			case 24		: return RequestType.DO_GET_JOCKEY_KEYS.toString();
			
			// Any code not listed maps to UNKNOWN_METHOD. The SIM numbering in getSimCommandName
			// reuses the same integers for other commands.
			default							: return RequestType.UNKNOWN_METHOD.toString();
		}
	}
	
}
