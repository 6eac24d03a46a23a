/*
 * Callback for Bluetooth being turned on or off, with a forced flag.
 */
package com.fennebex.events;

public interface BluetoothTurnedOnEventHandler
{
	void onBluetoothTurnedOn(boolean _turnedOn, boolean _forced);
}
