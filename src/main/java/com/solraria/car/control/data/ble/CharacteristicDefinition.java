/*
 * Describes one characteristic of the vehicle service. Its key, UUID string, property list and
 * minApiLevel are fixed at construction, while the live GATT object and the registration flag are
 * filled in once a connection exists.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * Characteristic UUID, properties and registration state
 */

public final class CharacteristicDefinition {
    private CharacteristicKey key;
    private String uuid;
    private List<CharacteristicProperty> properties;
    private int minApiLevel;
    /**
     * Null until setGattCharacteristic is called.
     */
    private BluetoothGattCharacteristic gattCharacteristic;
    private boolean registered = false;

    public CharacteristicDefinition(CharacteristicKey key, String uuid, List<CharacteristicProperty> properties, int minApiLevel) {
        this.key = key;
        this.uuid = uuid;
        this.properties = properties;
        this.minApiLevel = minApiLevel;
    }

    public final CharacteristicKey getKey() {
        return this.key;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final List<CharacteristicProperty> getProperties() {
        return this.properties;
    }

    public final BluetoothGattCharacteristic getGattCharacteristic() {
        return this.gattCharacteristic;
    }

    public final void setGattCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        this.gattCharacteristic = gattCharacteristic;
    }

    public final boolean isRegistered() {
        return this.registered;
    }

    /**
     * One-way: nothing here clears the flag, so from now on findNextCharacteristicToRegister skips
     * this definition.
     */
    public final void markRegistered() {
        this.registered = true;
    }
}
