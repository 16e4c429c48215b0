/*
 * Holds the characteristic definitions for one GATT service and links them to the characteristics
 * found on the device. Lookups by key return the first match. setRealCharacteristic attaches a
 * discovered BluetoothGattCharacteristic to the definition with the same UUID, and
 * refreshCharacteristic marks one as registered. Both change definitions inside the list the
 * caller passed in, so the changes show through getCharacteristics.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.logging.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class SekorService {
    private ArrayList<CharacteristicDefinition> characteristics;
    private String serviceUuid;

    public SekorService(String serviceUuid, ArrayList<CharacteristicDefinition> characteristics) {
        this.characteristics = characteristics;
        this.serviceUuid = serviceUuid;
    }

    public final ArrayList<CharacteristicDefinition> getCharacteristics() {
        return characteristics;
    }

    /**
     * Keys are compared by identity, as enum constants; returns null if no definition has the key.
     */
    public final CharacteristicDefinition findCharacteristic(CharacteristicKey characteristicKey) {
        CharacteristicDefinition characteristicDefinition = null;
        Iterator<CharacteristicDefinition> it = characteristics.iterator();
        while (it.hasNext()) {
            CharacteristicDefinition candidate = it.next();
            if (candidate.getKey() == characteristicKey) {
                characteristicDefinition = candidate;
                break;
            }
        }
        return characteristicDefinition;
    }

    public final boolean setRealCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Iterator<CharacteristicDefinition> it = characteristics.iterator();
        while (it.hasNext()) {
            CharacteristicDefinition characteristicDefinition = it.next();
            // UUIDs are compared as strings ignoring case, since UUID.toString gives lowercase
            // while stored definitions may not be.
            if (characteristicDefinition.getUuid().equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())) {
                Logger.log(Log.DEBUG, "ServiceSekor", "setRealCharacteristic() For characteristic " + characteristicDefinition.getKey());
                characteristicDefinition.setGattCharacteristic(bluetoothGattCharacteristic);
                // Stops at the first definition with that UUID; a false result tells the caller
                // the characteristic matches none of this service's definitions.
                return true;
            }
        }
        Logger.log(Log.WARN, "ServiceSekor", "setRealCharacteristic() Characteristic not found");
        return false;
    }

    public final void refreshCharacteristic(String uuid) {
        for (int i = 0; i < characteristics.size(); i++) {
            CharacteristicDefinition characteristicDefinition = characteristics.get(i);
            if (characteristicDefinition.getUuid().equalsIgnoreCase(uuid)) {
                characteristicDefinition.markRegistered();
                // Writes back the same object at the same index; an unknown uuid changes nothing.
                characteristics.set(i, characteristicDefinition);
                return;
            }
        }


    }
}
