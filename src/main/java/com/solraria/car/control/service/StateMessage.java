package com.solraria.car.control.service;

import com.solraria.car.control.data.ble.CharacteristicKey;

/** A class holding information about transition states of actions in {@link BLEService}. */
final class StateMessage {

    /** The state that the object represents, based on the BLE callbacks. */
    ServiceState event;
    /** The message type, indicating which characteristic we are currently manipulating. */
    CharacteristicKey characteristic;
    /** payload of message. */
    byte[] data;

    // CONSTRUCTORS //

    /** Constructor.
     *
     * @param state {@link #state}
     */
    public StateMessage(final ServiceState state) {
        // type and payload stay null with this constructor, so readers must check for null before
        // using them.
        this.event = state;
    }

    /** Constructor.
     *
     * @param state {@link #state}
     * @param type {@link #type}
     */
    public StateMessage(final ServiceState state, final CharacteristicKey type) {

        this.characteristic = type;
        this.event = state;
    }

    /** Constructor.
     *
     * @param state {@link #state}
     * @param type {@link #type}
     * @param payload {@link #payload}
     */
    public StateMessage(final ServiceState state, final CharacteristicKey type, final byte[] payload) {

        // The payload array is stored as passed, not copied; changes the caller makes later show
        // up in this message.
        this.characteristic = type;
        this.event = state;
        this.data = payload;
    }

}
