/*
 * Told of each proximity sensor change with both the previous and new state.
 */
package com.fennebex.events;

import com.fennebex.definitions.EFreePhoneProximitySensorState;

public interface ProximitySensorStateChangedEventHandler
{
	void onProximitySensorChanged(EFreePhoneProximitySensorState _oldSensorState, EFreePhoneProximitySensorState _newSensorState);
}
