/*
 * Enum of five secure element kinds, including UNDEFINED, SIMULATED and HCE.
 */
package com.solraria.ContiSIMService.secureelement;

public enum SecureElementType {
	UNDEFINED,
	EMBEDDED_SECURE_ELEMENT,
	SIM_SECURE_ELEMENT,
    SIMULATED,
    HCE
}
