/*
 * Plain set of characteristic property constants: READ, WRITE, NOTIFY, INDICATE and NONE.
 */
package com.solraria.car.control.data.ble;

public enum CharacteristicProperty {
	READ,
	WRITE,
	NOTIFY,
	INDICATE,
	NONE
}
