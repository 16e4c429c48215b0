/*
 * Checks how the library reads car frames and state bytes into its data objects. ProfileUser and
 * SynthesisVehicle parse a hex frame whose first byte is an LRC and throw BadLRCException when it
 * does not match. CarEventState and OperationStatus split one byte into fields and build the byte
 * again. SynthesisObject fills itself from a raw frame and returns the outcome as a boolean. The
 * synthesis frame's LRC is computed by framed rather than written by hand, and badLrc spoils any
 * frame in the same way.
 */
package com.solraria.car.control.data.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solraria.car.control.data.objects.exceptions.BadLRCException;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.tools.HexStringConverter;

import org.junit.Test;

/** The frames and bytes the car sends, read into the library's data objects. */
public class DataObjectsTest {
    // mileage 100000, battery 0xe4, start mileage 99104, start battery 0xd0, reload 10,
    // maintenance 15000, state 0x1a, four unused bytes, 200 km to empty
    private static final String SYNTHESIS = "0186a0e4018320d00a003a981a0000000000c8";

    /** The frame with its LRC, the XOR of all its bytes, in front. */
    private static String framed(String body) {
        int lrc = 0;
        for (byte b : HexStringConverter.hexStringToByteArray(body)) {
            // Masking with 0xff stops bytes above 0x7f from sign-extending into the int, so the
            // XOR stays within one byte.
            lrc ^= b & 0xff;
        }
        // For a body "0102" the LRC is 0x01 ^ 0x02 = 0x03, and the frame becomes "030102".
        return String.format("%02x", lrc) + body;
    }

    /** The same frame with a wrong LRC. */
    private static String badLrc(String frame) {
        // Flipping the lowest bit always changes the LRC, so the check has to fail: a frame
        // starting "03" becomes one starting "02".
        return String.format("%02x", Integer.parseInt(frame.substring(0, 2), 16) ^ 1) + frame.substring(2);
    }

    @Test
    public void profileAndSynthesisFramesAreReadWhenTheirLrcChecks() throws Exception {
        ProfileUser written = new ProfileUser();
        written.setTimeStampStart(0x5f5e1000L);
        written.setTimeStampEnd(0x5f5e4c40L);
        written.setIMEI("356938035643809");
        written.setBookingId(255);
        // getIMEI gives the IMEI as the hex of its ASCII bytes, so the expected value is built the
        // same way; the digit 3 becomes "33".
        String imei = HexStringConverter.byteArrayToHexString("356938035643809".getBytes());
        // the profile as this class writes it
        String profile = written.toString();
        ProfileUser user = new ProfileUser(profile);
        assertEquals(Long.valueOf(0x5f5e1000L), user.getTimeStampStart());
        assertEquals(Long.valueOf(0x5f5e4c40L), user.getTimeStampEnd());
        assertEquals(imei, user.getIMEI());
        assertEquals(255, user.getBookingId());

        // SYNTHESIS is 19 bytes, so the framed frame is 40 hex characters.
        SynthesisVehicle synthesis = new SynthesisVehicle(framed(SYNTHESIS));
        assertEquals(Integer.valueOf(100000), synthesis.getMileageCurrent());
        // 0xe4 is 228 and 0xd0 is 208, and the expected 100 and 80 are those values with the top
        // bit cleared (228 - 128 and 208 - 128).
        assertEquals(Integer.valueOf(100), synthesis.getBatteryCurrent());
        assertEquals(Integer.valueOf(99104), synthesis.getMileageStart());
        assertEquals(Integer.valueOf(80), synthesis.getBatteryStart());
        assertEquals(Integer.valueOf(10), synthesis.getBatteryReload());
        assertEquals(Integer.valueOf(15000), synthesis.getNextMaintenanceRange());
        assertEquals(Integer.valueOf(200), synthesis.getBatteryToEmpty());
        // The state byte 0x1a has three bits set, one for each flag read as true here.
        assertTrue(synthesis.isEngineRunning() && synthesis.isDoorsLocked() && synthesis.isCheckEngineLamp());
        assertFalse(synthesis.isMalfunctionIndicatorLamp() || synthesis.isConnectedToLoader());

        for (String bad : new String[] {badLrc(profile), badLrc(framed(SYNTHESIS))}) {
            try {
                // The length test sends the 40-character synthesis frame to SynthesisVehicle and
                // any longer string to ProfileUser.
                if (bad.length() > 100) new ProfileUser(bad);
                else new SynthesisVehicle(bad);
                // fail throws an AssertionError, which the catch below does not take, so a bad
                // frame that is accepted fails the test.
                fail("bad LRC accepted: " + bad);
            } catch (BadLRCException expected) {
            }
        }
    }

    @Test
    public void stateBytesReadAndGiveBackTheirByte() {
        CarEventState event = new CarEventState((byte) 0x27);
        assertEquals(3, event.getStartState());
        assertEquals(1, event.getCarEvent());
        assertEquals(2, event.getEndState());
        assertEquals((byte) 0x27, event.getByte());
        // toString gives the byte as two lowercase hex digits.
        assertEquals("27", event.toString());

        OperationStatus status = new OperationStatus((byte) 0xa4);
        assertEquals(OperationStatus.OPERATION_TRANSPORTATION, status.getOperation());
        assertEquals(OperationStatus.STATUS_OK, status.getStatus());
        assertEquals((byte) 0xa4, status.getByte());
        // out of range values are held at the last operation and status
        OperationStatus clamped = new OperationStatus((byte) 0xff);
        // 0xff is beyond both ranges, so the byte built from the clamped operation and status is
        // 0xca, not the byte that was passed in.
        assertEquals((byte) 0xca, clamped.getByte());
    }

    @Test
    public void synthesisObjectIsFilledFromARawFrame() {
        SynthesisObject synthesis = new SynthesisObject();
        assertTrue(synthesis.createFromRawString(framed(SYNTHESIS)));
        assertEquals(Integer.valueOf(100000), synthesis.getMileageCurrent());
        assertEquals(Integer.valueOf(100), synthesis.getEnergyCurrent());
        assertEquals(Integer.valueOf(15000), synthesis.getNextMaintenanceRange());
        assertEquals(Integer.valueOf(200), synthesis.getEnergyToEmpty());
        assertTrue(synthesis.getIsEngineRunning());

        SynthesisObject untouched = new SynthesisObject();
        // A bad LRC makes createFromRawString return false, and the null mileage shows that the
        // fields stay unset.
        assertFalse(untouched.createFromRawString(badLrc(framed(SYNTHESIS))));
        assertNull(untouched.getMileageCurrent());
    }
}
