/*
 * Holds the vehicle's GATT service description and ties it to a live connection. After service
 * discovery, registerServices hands every discovered characteristic to the registry. The caller
 * then asks findNextCharacteristicToRegister for each definition with NOTIFY or INDICATE still
 * unregistered and must call markRegistered on it, or the same one comes back.
 * findCharacteristicName maps an incoming GATT characteristic back to its key by UUID.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.logging.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class SekorBluetoothProfile {
    /**
     * Standard Client Characteristic Configuration descriptor UUID, the GATT descriptor through
     * which notifications and indications are switched on.
     */
    private UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private String deviceAddress = null;
    private String secondaryAddress = null;
    private SekorService registry;

    public SekorBluetoothProfile() {
        // A new CharacteristicTable per profile means its definitions, with their registration
        // flags, belong to this profile alone.
        this.registry = new SekorService("b4d1dce6-7f8e-4798-a237-b201df522a7e", new CharacteristicTable(this));
    }

    public final String getDeviceAddress() {
        return this.deviceAddress;
    }

    public final void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * The state that the link to this profile's vehicle goes on to: the service looks for the
     * vehicle and connects to it. Never DISCONNECTED or BLUETOOTH_ON, the two states whose
     * handling asks for it again.
     */
    public final ConnectionState getState() {
        return ConnectionState.CONNECTING;
    }

    public final UUID getCccdUuid() {
        return this.cccdUuid;
    }

    public final SekorService getRegistry() {
        return this.registry;
    }

    public final void registerServices(List<BluetoothGattService> gattServices) {
        Logger.log(Log.VERBOSE, "BluetoothSekorProfile", "fillBluetoothSekorProfile()");

        // Every characteristic of every discovered service is passed on, not only those of the
        // vehicle service, and an empty list does nothing.
        for (BluetoothGattService gattService : gattServices) {
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                this.registry.setRealCharacteristic(gattCharacteristic);
                Logger.log(Log.DEBUG, "BluetoothSekorProfile", "setRealCharacteristic() For App. service");
            }
        }
    }

    /**
     * @return the first characteristic definition with unregistered notifications or indications
     */
    public final CharacteristicDefinition findNextCharacteristicToRegister() {
        Logger.log(Log.VERBOSE, "BluetoothSekorProfile", "getNextCharacteristicToRegisterOn()");

        Iterator<CharacteristicDefinition> it = this.registry.getCharacteristics().iterator();

        CharacteristicDefinition characteristic;
        // For the table this profile builds, EVENT_BYTE then KEY are the only entries with NOTIFY
        // and none has INDICATE. So EVENT_BYTE comes back first, KEY after EVENT_BYTE is marked
        // registered, and null after both are.
        do {
            if (!it.hasNext()) {
                Logger.log(Log.WARN, "BluetoothSekorProfile", "getNextCharacteristicToRegisterOn() not found");
                return null;
            }

            characteristic = it.next();
            if ((characteristic.getProperties().contains(CharacteristicProperty.INDICATE) || characteristic.getProperties().contains(CharacteristicProperty.NOTIFY)) && !characteristic.isRegistered()) {
                // refreshCharacteristic runs with the chosen UUID before the definition is
                // returned.
                this.registry.refreshCharacteristic(characteristic.getUuid());
                Logger.log(Log.INFO, "BluetoothSekorProfile", "getNextCharacteristicToRegisterOn() found " + characteristic.getKey());
                return characteristic;
            }
            Logger.log(Log.DEBUG, "BluetoothSekorProfile", "getNextCharacteristicToRegisterOn() " + characteristic.getKey() + " does not need registration");
        } while (true);
    }

    /**
     * get characteristic key from a GATT characteristic
     *
     * @param gattCharacteristic to get enum value
     * @return characteristic key
     */
    public final CharacteristicKey findCharacteristicName(BluetoothGattCharacteristic gattCharacteristic) {
        Logger.log(Log.VERBOSE, "BluetoothSekorProfile", "getCharacNameFromCharacteristic()");

        for (CharacteristicDefinition currentCharacteristic : this.registry.getCharacteristics()) {
            // UUID.toString gives lower-case text, and equalsIgnoreCase accepts table strings in
            // any case. For example, UUID c42c072c-130a-4865-a393-c800d6087abe yields KEY, and a
            // UUID not in the list yields null.
            if (currentCharacteristic.getUuid().equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                Logger.log(Log.INFO, "BluetoothSekorProfile", "getCharacNameFromCharacteristic() found " + currentCharacteristic.getKey());
                return currentCharacteristic.getKey();
            }
        }

        Logger.log(Log.WARN, "BluetoothSekorProfile", "getCharacNameFromCharacteristic() not found");
        return null;
    }
}
