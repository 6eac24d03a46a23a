/*
 * Ways a call can end, chosen from hang-up records and SIP status.
 */
package com.fennebex.definitions;

public enum EFreePhoneCallEndedReason
{
	NORMAL,
	NO_SIP,
	FAILED,
	DROPPED,
	BUSY,
	ADDRESS_INCOMPLETE,
	INVALID
}
