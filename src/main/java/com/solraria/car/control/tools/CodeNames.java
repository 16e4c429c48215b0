/*
 * Turns numeric result and request codes from the SIM layer and the web-service layer into name
 * strings, taken from ResultCode and RequestType constants through toString. Each of the four
 * static methods is one switch over constants that come from the two implemented constant
 * interfaces, so the class holds no state. Codes that are not listed fall to a default:
 * UNKNOWN_ERROR for the two error mappers and UNKNOWN_METHOD for the two command mappers. Several
 * codes share one name, so a returned name cannot always be mapped back to a single code.
 */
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
		// Because these constants are switch labels, each must be a compile-time int constant with
		// a value distinct from the other labels in this switch, or the class does not compile.
		switch (code) {
			case RETURNCODE_OK_SIM	:	return ResultCode.OK.toString();
			case RETURNCODE_PIN_FAILED	:	return ResultCode.PIN_FAILED.toString();
			case RETURNCODE_PIN_BLOCKED	:	return ResultCode.PIN_BLOCKED.toString();
			case RETURNCODE_PIN_UPDATE_FAILED	:	return ResultCode.PIN_UPDATE_FAILED.toString();
			case RETURNCODE_SIM_FAILURE	:	return ResultCode.SIM_ACCESS_FAILED.toString();
			case RETURNCODE_APDU_FAILURE	:	return ResultCode.APDU_PROCESS_FAILED.toString();
			case RETURNCODE_CMD_NOT_FOUND	:	return ResultCode.COMMAND_NOT_FOUND.toString();
			case RETURNCODE_SERVICE_USELESS	:	return ResultCode.SECURE_SERVICE_NOT_COMPATIBLE.toString();
			// Any value that is not listed, including a negative code, gives the UNKNOWN_ERROR
			// name instead of throwing.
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
		// Several command names use different wording from their constants; for example,
		// CMD_READ_BUFFER gives DO_GET_BUFFER and CMD_READ_EB gives DO_GET_EVENT_BYTE.
		switch (code) {
			case CMD_WRITE_BUFFER	: return RequestType.DO_WRITE_BUFFER.toString();
            case CMD_READ_BUFFER	: return RequestType.DO_GET_BUFFER.toString();
			case CMD_AUTH_SK			: return RequestType.DO_AUTHENT_SECRET_KEY.toString();
			case CMD_READ_UUID				: return RequestType.DO_GET_UUID.toString();
			
			case CMD_READ_SYNTHESIS				: return RequestType.DO_GET_SYNTHESIS.toString();
			case CMD_READ_EB				: return RequestType.DO_GET_EVENT_BYTE.toString();
			case CMD_READ_EB_AND_SYNTHESIS	: return RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS.toString();
			// Two distinct command codes, CMD_READ_EB_AND_SYNTHESIS and
			// CMD_READ_EB_AND_SYNTHESIS_2, both map to DO_GET_EVENTBYTE_AND_SYNTHESIS, so the
			// returned name does not tell them apart.
			case CMD_READ_EB_AND_SYNTHESIS_2	: return RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS.toString();
            
            case CMD_WRITE_PROFILE         	:   return RequestType.DO_WRITE_PROFILE.toString();
            case CMD_WRITE_EB      	:   return RequestType.DO_WRITE_EVENT_BYTE.toString();
            case CMD_READ_PROFILE           	:   return RequestType.DO_GET_PROFILE.toString();
            case CMD_VERIFY_PIN            	:   return RequestType.DO_VERIFY_PIN.toString();
            case CMD_UPDATE_PIN            	:   return RequestType.DO_UPDATE_PIN.toString();
		    
		    case CMD_WRITE_CAR_KEY_FIRST			: return RequestType.DO_WRITE_CAR_KEY_FIRST.toString();
		    case CMD_WRITE_CAR_KEY_SECOND			: return RequestType.DO_WRITE_CAR_KEY_SECOND.toString();
            
		    // getWsCommandName returns the same DO_SHARE_KEY name for METHOD_SHARECARKEY, so this
		    // name can come from either mapper.
		    case CMD_SHARE_KEY	: return RequestType.DO_SHARE_KEY.toString();

		    // These four commands return the literal string "0" rather than a RequestType name or
		    // the UNKNOWN_METHOD fallback, so they match none of the RequestType names.
		    case CMD_GET_RANDOM	: return "0";
		    case CMD_MANAGE_PIN	: return "0";
		    case CMD_PUT_TEMPORARY_KEY	: return "0";
		    case CMD_PROVISION_SERVER_KEY	: return "0";
			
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
		// Web-service return codes are mapped in the same way, and these labels must also be
		// distinct compile-time int constants; the OK code here is RETURNCODE_OK_WS, separate from
		// the SIM mapper's RETURNCODE_OK_SIM, though both give the OK name.
		switch (code) {
			case RETURNCODE_OK_WS							:	return ResultCode.OK.toString();
			case RETURNCODE_NOCONNECTION				:	return ResultCode.NO_CONNECTION.toString();
			case RETURNCODE_AUTHENTEXCEPTION		:	return ResultCode.AUTHENTICATION_FAILED.toString();
			case RETURNCODE_MISSINGFIELD	:	return ResultCode.WRONG_REQUEST_PARAMETERS.toString();
			case RETURNCODE_USERINACTIVE				:	return ResultCode.USER_DISABLED.toString();
			case RETURNCODE_PUSHNOTSENT				:	return ResultCode.PUSH_NOT_SENT.toString();
			case RETURNCODE_HTTPCONTIERROR				:	return ResultCode.SEKOR_SERVER_DOWN.toString();
			case RETURNCODE_HTTPCLIENTERROR				:	return ResultCode.CLIENT_SERVER_DOWN.toString();
			case RETURNCODE_NOBOOKINGCOMING	:	return ResultCode.NO_NEXT_BOOKING.toString();
			
			case RETURNCODE_BOOKINGALREADYSTARTED	:	return ResultCode.BOOKING_ALREADY_STARTED.toString();
			case RETURNCODE_NOBOOKINGTOSTART	:	return ResultCode.NO_BOOKING_TO_START.toString();

			case RETURNCODE_ENDNOTALLOWED		:	return ResultCode.END_BOOKING_NOT_ALLOWED.toString();
			case RETURNCODE_NORESERVATIONTOEND		:	return ResultCode.NO_BOOKING_TO_END.toString();
			
			case RETURNCODE_PARKINGNOTFOUND						:	return ResultCode.PARKING_NOT_FOUND.toString();
			case RETURNCODE_NOCARAVAILABLE	:	return ResultCode.NO_CAR_AVAILABLE.toString();
			case RETURNCODE_PRIVATEBOOKINGNOTALLOWED					:	return ResultCode.NO_PRIVATE_BOOKING.toString();
			
			case RETURNCODE_UNKNOWNCARPLATE						:	return ResultCode.UNKNOWN_CAR.toString();
			case RETURNCODE_ERORDECODINGFILE					:	return ResultCode.ERROR_DECODING_FILE.toString();

			case RETURNCODE_NOSTATECAR				:	return ResultCode.NO_DETAILED_STATE_CAR.toString();
			case RETURNCODE_NOVISUALSTATECAR			:	return ResultCode.NO_VISUAL_STATE_CAR.toString();

			case RETURNCODE_PARKINGNOTFOUNDWITHGPS						:	return ResultCode.PARKING_NOT_FOUND_WITH_GPS.toString();
			case RETURNCODE_NOTCOMPATIBLEWITHFREEFLOATING		:	return ResultCode.FREE_FLOATING_INCOMPATIBLE.toString();
			case RETURNCODE_SHARINGNOTAUTHORIZED				:	return ResultCode.SHARING_KEY_NOT_ALLOWED.toString();
			case RETURNCODE_NOSHAREDKEYSFOUND				:	return ResultCode.NO_SHARED_KEY_FOUND.toString();
			case RETURNCODE_AUTHORIZATIONFAILURE				:	return ResultCode.AUTHORIZATION_FAILED.toString();
			case RETURNCODE_DESTINATIONNOTFOUND			:	return ResultCode.PHONE_NUMBER_NOT_FOUND.toString();
			case RETURNCODE_USERPUBLICKEYNOTFOUND				:	return ResultCode.USER_PUBLIC_KEY_NOT_FOUND.toString();

			case RETURNCODE_CARINACTIVE                 : return ResultCode.CAR_DISABLED.toString();
			case RETURNCODE_KEYONANOTHERPHONE         : return ResultCode.KEY_IN_ANOTHER_DEVICE.toString();
            case RETURNCODE_LOGINFAILED                 : return ResultCode.LOGIN_FAILED.toString();
            case RETURNCODE_REGISTRATIONFAILED         : return ResultCode.REGISTER_USER_FAILED.toString();
			
			// Unlisted codes fall back to UNKNOWN_ERROR, the same name getSimErrorMessage uses, so
			// the string alone does not show which layer produced an unknown code.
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
		// Cases are matched by value, not by position, so their order has no effect on the result.
		switch (code) {
			case METHOD_REGISTERUSER					: return RequestType.DO_REGISTER_USER.toString();
			case METHOD_SHARECARKEY			: return RequestType.DO_SHARE_KEY.toString();
			
			case METHOD_GETNEXTBOOKING		: return RequestType.DO_GET_NEXT_BOOKING.toString();
			case METHOD_STARTBOOKING		: return RequestType.DO_START_BOOKING.toString();
			case METHOD_ENDBOOKING			: return RequestType.DO_END_BOOKING.toString();
			// METHOD_ENDBOOKING and METHOD_ASKFORENDBOOKING both give DO_END_BOOKING, so the two
			// requests share one name.
			case METHOD_ASKFORENDBOOKING			: return RequestType.DO_END_BOOKING.toString();
			case METHOD_SENDSYNTHESIS		: return RequestType.DO_SEND_SYNTHESIS.toString();
			case METHOD_SENDCARREPORT			: return RequestType.DO_SEND_REPORT.toString();
			case METHOD_GETCARREPORT			: return RequestType.DO_GET_REPORT.toString();
			case METHOD_NEWBOOKING			: return RequestType.DO_NEW_BOOKING.toString();
			case METHOD_GETAVAILABILITIES	: return RequestType.DO_GET_CAR_AVAILABILITIES.toString();
			case METHOD_GETPARKINGS			: return RequestType.DO_GET_PARKINGS.toString();
			case METHOD_SENDPHONEPUBLICKEY		: return RequestType.DO_SEND_PUBLIC_KEY.toString();
			case METHOD_GETTEMPKEYS	: return RequestType.DO_GET_TEMPORARY_KEYS.toString();
			case METHOD_UPDATEBOOKING		: return RequestType.DO_UPDATE_BOOKING.toString();
			case METHOD_GETSERVERPUBLICKEY	: return RequestType.DO_GET_SERVER_PUBLIC_KEY.toString();
			case METHOD_GETCUSTOMERINFO	: return RequestType.DO_GET_CUSTOMER_INFO.toString();
			case METHOD_GETFREEVEHICLES	: return RequestType.DO_GET_FREE_VEHICLES.toString();
			case METHOD_DELETEBOOKING		: return RequestType.DO_DELETE_BOOKING.toString();
			case METHOD_GETVISUALCARREPORT		: return RequestType.DO_GET_VISUAL_REPORT.toString();
            case METHOD_SENDVISUALCARREPORT: return RequestType.DO_SEND_VISUAL_REPORT.toString();
			case METHOD_GETCARTOKENS		: return RequestType.DO_GET_CAR_TOKENS.toString();
			case METHOD_GETPERSONALCAR		: return RequestType.DO_GET_PERSONALCAR.toString();
			case METHOD_GETJOCKEYKEYS		: return RequestType.DO_GET_JOCKEY_KEYS.toString();
			
			// Unlisted method codes give UNKNOWN_METHOD, the same fallback that getSimCommandName
			// uses.
			default							: return RequestType.UNKNOWN_METHOD.toString();
		}
	}
	
}
