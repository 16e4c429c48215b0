package car;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.solraria.car.control.data.ble.CharacteristicDefinition;
import com.solraria.car.control.data.ble.CharacteristicKey;
import com.solraria.car.control.data.ble.CharacteristicProperty;
import com.solraria.car.control.data.ble.SekorBluetoothProfile;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the car, a device that is not rebuilt: its Bluetooth LE side as the key library
 * sees it. It offers the characteristics of the library's own table, keeps its doors, mileage,
 * energy and position, answers reads of SYNTHESIS_1/2 and GPS from that state, and answers writes
 * on KEY and TOKEN_1/2: a RANDOM_T1 after GET_RND, the event byte after a command it accepts (done
 * for LOCK and UNLOCK, not available for the others).
 * A KEY command is accepted when it carries the first 4 bytes of AES(SK, T3) for the random it
 * sent, a token pair when it was not used before; both must carry the booking's reference.
 * The host (Robolectric's Bluetooth shadows) installs {@link #link} as the connection's callback.
 */
public final class Car {
    private static final String SERVICE = "b4d1dce6-7f8e-4798-a237-b201df522a7e";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte LOCK = 0x01, UNLOCK = 0x02, GET_RND = 0x10, RANDOM_T1 = 0x00;

    public final String vin;
    private final byte[] secretKey;
    private final byte[] reference;
    private final BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), 0);
    private final SecureRandom random = new SecureRandom();
    private final Set<String> usedTokens = new HashSet<>();
    private byte[] expectedAnswer;
    private byte[] tokenPart1;
    private boolean locked = true;
    private final int mileage;
    private final int energy;
    private final float latitude, longitude;
    private boolean inTwoParts;

    /**
     * @param vin the name it is found under
     * @param secretKey SK, the 16-byte AES key it shares with the booking server
     * @param reference the booking's 4-byte reference
     * @param mileage its mileage in km, also the start mileage of its synthesis
     * @param energy its energy level in percent (0 to 100), also the start energy of its synthesis
     * @param latitude where it stands
     * @param longitude where it stands
     */
    public Car(String vin, byte[] secretKey, byte[] reference, int mileage, int energy, float latitude, float longitude) {
        this.vin = vin;
        this.secretKey = secretKey;
        this.reference = reference;
        this.mileage = mileage;
        this.energy = energy;
        this.latitude = latitude;
        this.longitude = longitude;
        for (CharacteristicDefinition definition : new SekorBluetoothProfile().getRegistry().getCharacteristics()) {
            int properties = 0;
            if (definition.getProperties().contains(CharacteristicProperty.READ)) properties |= BluetoothGattCharacteristic.PROPERTY_READ;
            if (definition.getProperties().contains(CharacteristicProperty.WRITE)) properties |= BluetoothGattCharacteristic.PROPERTY_WRITE;
            if (definition.getProperties().contains(CharacteristicProperty.NOTIFY)) properties |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(definition.getUuid()), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
        }
        refresh();
    }

    public BluetoothGattService gattService() {
        return service;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Whether it sends its synthesis in two parts, as a car with a 40-byte one does (bytes 20 to 39,
     * reserved, are zeros here): SYNTHESIS_1 flagged as continued, then SYNTHESIS_2 with the rest.
     */
    public Car inTwoParts(boolean inTwoParts) {
        this.inTwoParts = inTwoParts;
        refresh();
        return this;
    }

    /** The callback to install on a phone's connection: it hands everything on to the phone's. */
    public BluetoothGattCallback link(final BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                phone.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] written = characteristic.getValue().clone();
                final UUID uuid = characteristic.getUuid();
                // The car answers after the write completes, as a device does.
                new Handler(Looper.getMainLooper()).post(() -> received(gatt, phone, uuid, written));
                phone.onCharacteristicWrite(gatt, characteristic, status);
            }
        };
    }

    private void received(BluetoothGatt gatt, BluetoothGattCallback phone, UUID uuid, byte[] value) {
        if (uuid.equals(uuidOf(CharacteristicKey.KEY)) && value[0] == GET_RND) {
            byte[] t2 = new byte[4];
            random.nextBytes(t2);
            byte[] t3 = aes(ByteBuffer.allocate(16).putInt(0x101010ff).put(t2).putInt(0x101010ff).put(t2).array());
            expectedAnswer = Arrays.copyOfRange(t3, 0, 4);
            notify(gatt, phone, CharacteristicKey.KEY, ByteBuffer.allocate(9).put(RANDOM_T1).put(t2).put(t3, 12, 4).array());
        } else if (uuid.equals(uuidOf(CharacteristicKey.KEY)) && value.length == 9) {
            boolean answered = expectedAnswer != null && Arrays.equals(expectedAnswer, Arrays.copyOfRange(value, 1, 5));
            expectedAnswer = null;
            if (answered && Arrays.equals(reference, Arrays.copyOfRange(value, 5, 9))) {
                command(gatt, phone, value[0]);
            }
        } else if (uuid.equals(uuidOf(CharacteristicKey.TOKEN_1))) {
            tokenPart1 = value;
        } else if (uuid.equals(uuidOf(CharacteristicKey.TOKEN_2)) && tokenPart1 != null && tokenPart1[0] == value[0]) {
            byte[] ref = ByteBuffer.allocate(4).put(tokenPart1, 17, 2).put(value, 17, 2).array();
            String pair = Arrays.toString(tokenPart1) + Arrays.toString(value);
            tokenPart1 = null;
            if (Arrays.equals(reference, ref) && usedTokens.add(pair)) {
                command(gatt, phone, value[0]);
            }
        }
    }

    private void command(BluetoothGatt gatt, BluetoothGattCallback phone, byte command) {
        // Operation in the high nibble, status in the low one: 0x0A done, 0x09 not available
        int status = 0x09;
        if (command == LOCK || command == UNLOCK) {
            locked = command == LOCK;
            refresh();
            status = 0x0A;
        }
        notify(gatt, phone, CharacteristicKey.EVENT_BYTE, new byte[]{(byte) (command << 4 | status)});
    }

    /** Sends a notification, if the phone registered for it. */
    private void notify(BluetoothGatt gatt, BluetoothGattCallback phone, CharacteristicKey key, byte[] value) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuidOf(key));
        byte[] registered = characteristic.getDescriptor(CCCD).getValue();
        if (Arrays.equals(registered, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            characteristic.setValue(value);
            phone.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * Puts the car's state in its readable characteristics. It has not been driven since the
     * booking started, so the start values are the current ones; its service is due every 15000 km.
     * Each part of the synthesis ends in a flag byte, 1 when the synthesis goes on in SYNTHESIS_2.
     */
    private void refresh() {
        int toMaintenance = 15000 - mileage % 15000;
        byte[] frame = ByteBuffer.allocate(inTwoParts ? 41 : 21).put((byte) 0)
                .put((byte) (mileage >> 16)).putShort((short) mileage).put((byte) energy)
                .put((byte) (mileage >> 16)).putShort((short) mileage).put((byte) energy).put((byte) 0)
                .put((byte) (toMaintenance >> 16)).putShort((short) toMaintenance).put((byte) (locked ? 0x10 : 0))
                .put(new byte[4]).putShort((short) (energy * 4)).put((byte) 0).array();
        for (int i = 1; i < frame.length; i++) {
            frame[0] ^= frame[i];
        }
        byte[] first = Arrays.copyOf(frame, 21);
        first[20] = (byte) (inTwoParts ? 1 : 0);
        service.getCharacteristic(uuidOf(CharacteristicKey.SYNTHESIS_1)).setValue(first);
        service.getCharacteristic(uuidOf(CharacteristicKey.SYNTHESIS_2)).setValue(Arrays.copyOfRange(frame, frame.length - 21, frame.length));
        service.getCharacteristic(uuidOf(CharacteristicKey.GPS)).setValue(ByteBuffer.allocate(12)
                .putFloat(longitude).putFloat(latitude).putInt((int) (System.currentTimeMillis() / 1000)).array());
    }

    private static UUID uuidOf(CharacteristicKey key) {
        return UUID.fromString(new SekorBluetoothProfile().getRegistry().findCharacteristic(key).getUuid());
    }

    private byte[] aes(byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
