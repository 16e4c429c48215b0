package com.solraria.car.control.data.objects;

import com.solraria.car.control.data.objects.exceptions.BadLRCException;
import com.solraria.car.control.tools.HexStringConverter;

import java.io.Serializable;

/**
 * Database Entity - User profile from vehicle's nfc tag
 */
public class ProfileUser implements Serializable {

    private static final long serialVersionUID = -591178658748088760L;
    private Long timeStampStart;
    private Long timeStampEnd;
    private String plate;
    private String imei;
    private int bookingId;

    /**
     * Constructor
     */
    public ProfileUser() {
        this.timeStampStart=(long) 0;
        this.timeStampEnd=(long) 0;
        this.plate="AA-000-AA";
        this.imei="000000000000000000000000000000";
        this.bookingId=0;

        CarEventState carEventState= new CarEventState();
    }

    /**
     * Constructor
     * <p>Set profile data</p>
     * @param profile Profile
     * @throws BadLRCException BadLRCException
     */
    public ProfileUser(String profile) throws BadLRCException  {
        if(!setFullProfile(profile)){
            throw new BadLRCException("Bad LRC in profile");
        }
    }

    /**
     * Set profile data
     * @param profile Profile
     * @return true if LRC is ok
     */
    public boolean setFullProfile(String profile){
        Byte lrc=0;
        // The first two hex characters hold the LRC, so the XOR starts at index 2 and covers every
        // following byte pair; an odd length makes the last substring run past the end and throw.
        for(int i = 2; i < profile.length(); i+=2){
            lrc = (byte) (lrc ^ Short.parseShort(profile.substring(i,i+2),16));//lrc
        }
        // Byte is signed, so an LRC of 0xF0 reads as -16 here; adding 256 gives back 240 before it
        // is turned into hex.
        int uLrc=lrc;
        if(uLrc<0){
            uLrc+=256;
        }
        // The LRC is padded to two lowercase hex digits, e.g. 5 becomes "05".
        String lrcString=(uLrc<16)?"0"+Integer.toHexString(uLrc):""+Integer.toHexString(uLrc);

        //status ok
        if(profile.substring(0,2).contains(lrcString)){
            // Field offsets count in hex characters, as toString writes them after the
            // two-character LRC: start time at 2-10, end time at 10-18, car state at 18-26 (not
            // read), IMEI at 26-56, booking id at 56-64; a profile shorter than 64 characters
            // throws here.
            timeStampStart=Long.valueOf(profile.substring(2, 10),16);
            timeStampEnd=Long.valueOf(profile.substring(10, 18),16);
            // Integer.valueOf with radix 16 throws for eight hex digits above 7fffffff, such as
            // "80000000".
            bookingId=Integer.valueOf(profile.substring(56, 64),16);
            imei=profile.substring(26, 56);
            return true;
        }

        return false;
    }

    /**
     * get Profile as String
     * @return profile as String
     */
    @Override
    public String toString(){
        int uLrc=0;
        String res="";
        String carState="00000000";

        // Each field is left-padded to eight hex digits, e.g. a booking id of 255 becomes
        // "000000ff".
        String startString=Long.toHexString(this.timeStampStart);
        String endString=Long.toHexString(this.timeStampEnd);
        String bookingIdString=Integer.toHexString(this.bookingId);

        //complete time start string
        while(startString.length() < 8){
            startString = "0" + startString;
        }
        //complete time end string
        while(endString.length() < 8){
            endString = "0" + endString;
        }
        //complete booking id string
        while(bookingIdString.length() < 8){
            bookingIdString = "0" + bookingIdString;
        }

        //concatenation
        res=startString+endString+carState+this.imei+bookingIdString;


        //complete profile string to have 63 bytes
        while(res.length() < 126){
            res += "0";
        }

        //lrc
        Byte lrc = 0;

        // Unlike the parser, this starts at index 0 because the LRC has not been prepended yet.
        for(int i = 0; i < res.length(); i+=2){
            lrc = (byte) (lrc ^ Short.parseShort(res.substring(i,i+2),16));//lrc
        }
        uLrc = lrc;
        if(uLrc<0)
            uLrc += 256;

        // Prepending the two-digit LRC gives a 128-character, 64-byte profile string.
        if(uLrc<16)
            res = "0" + Integer.toHexString(uLrc) + res;
        else
            res = Integer.toHexString(uLrc) + res;

        return res;
    }

    /**
     * Get start timestamp
     * @return Start timestamp
     */
    public Long getTimeStampStart() {
        return timeStampStart;
    }

    /**
     * Set start timestamp
     * @param timeStamp start timestamp
     */
    public void setTimeStampStart(Long timeStamp) {
        this.timeStampStart = timeStamp;
    }

    /**
     * Get end timestamp
     * @return End timestamp
     */
    public Long getTimeStampEnd() {
        return timeStampEnd;
    }

    /**
     * Set end timestamp
     * @param timeStamp end timestamp
     */
    public void setTimeStampEnd(Long timeStamp) {
        this.timeStampEnd = timeStamp;
    }

    /**
     * Get plate
     * @return plate
     */
    public String getPlate() {
        return plate;
    }

    /**
     * Get bookingId
     * @return bookingId
     */

    public int getBookingId() {
        return bookingId;
    }

    /**
     * Set bookingId
     * @param bookingId Booking id
     */
    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Get IMEI
     * @return IMEI
     */
    public String getIMEI(){
        return imei;
    }

    /**
     * Set IMEI
     * @param imei IMEI
     */
    public void setIMEI(String imei) {
        // The IMEI is stored as the hex of its raw bytes, so a 15-character IMEI becomes 30 hex
        // characters, which is the width the profile layout expects.
        this.imei = HexStringConverter.byteArrayToHexString(imei.getBytes());
    }
}
