package com.solraria.car.control.data.consts;

/**
 * 
 * Proximity state depend of user distance with his car 
 *
 */
public enum ProximityState {
	/**
	 * The values PROXIMITY and AWAY are the only states, so every distance maps to one of the two.
	 */
	PROXIMITY,
	AWAY;
}
