package com.solraria.car.control.data.objects;

import java.io.Serializable;

/**
 * Car state
 * <p>Provides the method to set or get the car state from nfc</p>
 */
public final class CarEventState implements Serializable {


    private static final long serialVersionUID = 7596591595145619407L;

    /**
     * Start state n/a
     */
    public static final int SYNCHRO_NA = 0x00;
    /**
     * Start state no data available
     */
    public static final int SYNCHRO_NODATA = 0x01;
    /**
     * Start state error
     */
    public static final int SYNCHRO_ERROR = 0x02;
    /**
     * Start state ok
     */
    public static final int SYNCHRO_OK = 0x03;

    /**
     * Car Event NA
     */
    public static final int CAREVENT_NA = 0x00;
    /**
     * Car Event Car closed
     */
    public static final int CAREVENT_CARCLOSED = 0x01;
    /**
     * Car Event Car opened
     */
    public static final int CAREVENT_CAROPENED = 0x02;
    /**
     * Car Event Engine on
     */
    public static final int CAREVENT_ENGINEON = 0x03;

    /**
     * Operation status at the beginning of engine ignition
     */
    private int startState;
    /**
     * Operation status at the end of engine ignition
     */
    private int endState;
    /**
     * State of door and engine ignition. Used by adml at the end of operation
     */
    private int carEvent;

    // =============================================================================================
    // Constructors
    // =============================================================================================
    /**
     * Constructor
     * <p>Instantiate the element with start to SYNCHRO_NA, end to SYNCHRO_NA</p>
     */
    public CarEventState(){
        this.startState = SYNCHRO_NA;
        this.endState = SYNCHRO_NA;
    }

    /**
     * Constructor
     * <p>Instantiate the element</p>
     * @param startState Starting operation state
     * @param endState Ending operation state
     */
    public CarEventState(int startState, int endState) {
        this.startState = startState;
        this.endState = endState;
        this.carEvent = CAREVENT_NA;
    }

    public CarEventState(int startState, int endState, int carEvent) {
        this.startState = startState;
        this.endState = endState;
        this.carEvent = carEvent;
    }
    
    /**
     * Constructor
     * <p>Instantiate the element with _byte</p>
     * <p>Start state is on bits 0-1, car event on bits 2-3, end state on bits 4-5</p>
     * @param _byte Byte containing states
     */
    public CarEventState(byte _byte) {
        // Two bits per field: bits 0-1 start state, bits 2-3 car event, bits 4-5 end state; e.g.
        // 0x27 gives start 3, event 1, end 2.
        this.startState = (_byte &  0x03);
        this.endState = (_byte & 0x30) >> 4;
        this.carEvent = (_byte & 0x0C) >> 2;

    }

    // =============================================================================================
    // Methods
    // =============================================================================================
    /**
     * Get the CarEvent element in byte to be send as feedback
     * <p>Start state is on bits 0-1, car event on bits 2-3, end state on bits 4-5</p>
     * @return Byte code
     */
    public final byte getByte(){
        // The setters do not mask, so a field above 3 spills into the bits of its neighbour when
        // the byte is built.
        return (byte) ((this.endState << 4) + (this.carEvent << 2) +this.startState);
    }

    // =============================================================================================
    // Object specific methods
    // =============================================================================================
    /**
     * Represents the CarEvent element as an hex String
     * @return OperationState string represented in hex
     */
    @Override
    public final String toString() {
        // This is the same packed value as getByte, padded to two hex digits, e.g. start 3, event
        // 0, end 0 gives "03".
        String ret = Integer.toHexString((this.endState << 4) + (this.carEvent << 2) + this.startState );
        while(ret.length() < 2)
            ret = "0" + ret;

        return  ret;
    }

    // =============================================================================================
    // Getters / Setters
    // =============================================================================================

    /**
     * Get State at the beginning of engine ignition
     *
     * @return State at the beginning of engine ignition
     */
    public final int getStartState() {
        return this.startState;
    }

    /**
     * Set State at the beginning of engine ignition
     *
     * @param startState State at the beginning of engine ignition
     */
    public final void setStartState(int startState) {
        this.startState = startState;
    }

    /**
     * Get State at the end of engine ignition
     *
     * @return State at the end of engine ignition
     */
    public final int getEndState() {
        return this.endState;
    }

    /**
     * Set State at the end of engine ignition
     *
     * @param endState State at the end of engine ignition
     */
    public final void setEndState(int endState) {
        this.endState = endState;
    }

    /**
     * Get state of door and engine ignition. Used by adml at the end of operation
     *
     * @return State of door and engine ignition. Used by adml at the end of operation
     */
    public final int getCarEvent() {
        return carEvent;
    }

    /**
     * Set state of door and engine ignition. Used by adml at the end of operation
     *
     * @param carEvent State of door and engine ignition. Used by adml at the end of operation
     */
    public final void setCarEvent(int carEvent) {
        this.carEvent = carEvent;
    }

}
