/*
 * Builds the fixed list of characteristics of the vehicle service, in the order
 * findNextCharacteristicToRegister walks them. Each entry binds a key, a UUID string, a property
 * list and a number stored as minApiLevel. SekorBluetoothProfile builds one table per profile and
 * passes it to SekorService along with the service UUID.
 */
package com.solraria.car.control.data.ble;

import java.util.ArrayList;

final class CharacteristicTable extends ArrayList<CharacteristicDefinition> {
    /**
     * Back-reference to the owning profile, assigned before any entry is added.
     */
    final SekorBluetoothProfile profile;

    CharacteristicTable(final SekorBluetoothProfile bluetoothProfile) {
        super();
        profile = bluetoothProfile;
        // EVENT_BYTE comes first, so it is the first definition returned for notification
        // registration. KEY, added last, is the only other entry with NOTIFY.
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.EVENT_BYTE,
                        "93b831a8-8335-44b6-8e94-356477aefbbc",
                        new NotifyProperties(this),
                        1
                )
        );
        // UUID strings are lower case, but findCharacteristicName compares them ignoring case, so
        // case does not affect lookup.
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.SYNTHESIS_1,
                        "78053ddb-b876-43d1-8e46-fe8a045f4153",
                        new SynthesisOneProperties(this),
                        21
                )
        );
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.SYNTHESIS_2,
                        "1608635f-35c7-42e0-9218-dd18c9347a3c",
                        new SynthesisTwoProperties(this),
                        21
                )
        );
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.TOKEN_1,
                        "3a03bd28-45ce-48ae-8451-acf26f28396b",
                        new TokenOneProperties(this),
                        19
                )
        );
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.TOKEN_2,
                        "6e87b30f-dbf8-4e17-b990-6838744802f1",
                        new TokenTwoProperties(this),
                        19
                )
        );
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.GPS,
                        "5f973ccc-5105-41c7-9fe4-de6b614a66d7",
                        new GpsProperties(this),
                        12
                )
        );
        add(
                new CharacteristicDefinition(
                        CharacteristicKey.KEY,
                        "c42c072c-130a-4865-a393-c800d6087abe",
                        new KeyProperties(this),
                        9
                )
        );
    }
}
