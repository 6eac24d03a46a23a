/*
 * Told on the main thread of each call state change SipAdapter maps.
 */
package com.fennebex.events;

import com.fennebex.definitions.EFreePhoneCallState;
import com.fennebex.id.CallId;
import com.fennebex.sip.SipState;

public interface CallEventHandler
{
	void onCallStateChange(EFreePhoneCallState _state, CallId _callIdentifier, SipState _sipState);
}
