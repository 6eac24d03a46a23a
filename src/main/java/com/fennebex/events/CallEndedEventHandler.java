/*
 * Told once a call ends, on the main thread, with caller data, connected seconds and end reason.
 */
package com.fennebex.events;

import com.fennebex.definitions.EFreePhoneCallEndedReason;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;

import java.util.Date;

public interface CallEndedEventHandler
{
	void onCallEnded(CallId _callId, PhoneNumber _phoneNumber, String _displayName, Date _date, int _duration, EFreePhoneCallEndedReason _endedReason);
}
