/*
 * Proximity sensor reading: no sensor, something near, or nothing near.
 */
package com.fennebex.definitions;

public enum EFreePhoneProximitySensorState
{
	UNAVAILABLE,
	INSIDE_PROXIMITY,
	OUTSIDE_PROXIMITY
}
