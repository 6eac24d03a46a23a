/*
 * Call progress states; SipAdapter reports an answered, confirmed call as IDLE.
 */
package com.fennebex.definitions;

public enum EFreePhoneCallState
{
	CALLING,
	EARLY,
	CONNECTING,
	IDLE,
	DISCONNECTED
}
