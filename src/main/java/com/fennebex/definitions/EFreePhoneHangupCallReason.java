/*
 * Reason given to SipAdapter.hangupCall; only NORMAL is defined here.
 */
package com.fennebex.definitions;

public enum EFreePhoneHangupCallReason
{
	NORMAL
}
