/*
 * Receives three kinds of media events for a call, each posted to the main thread by SipAdapter:
 * the active or held state from the library, and the audio route and mute changes made on this
 * side.
 */
package com.fennebex.events;

import com.fennebex.definitions.EFreePhoneCallMediaMode;
import com.fennebex.definitions.EFreePhoneCallMediaMute;
import com.fennebex.definitions.EFreePhoneCallMediaState;
import com.fennebex.id.CallId;
import com.fennebex.sip.SipState;

public interface CallMediaStateEventHandler
{
	void onCallMediaStateChange(EFreePhoneCallMediaState _state, CallId _callIdentifier, SipState _sipState);

	void onCallMediaModeChange(EFreePhoneCallMediaMode _routing, CallId _callIdentifier, SipState _sipState);

	void onCallMediaMuteChange(EFreePhoneCallMediaMute _mute, CallId _callIdentifier, SipState _sipState);
}
