/*
 * Outcome of SipAdapter calls; any failing library status becomes GENERAL_FAILURE.
 */
package com.fennebex.definitions;

public enum EFreePhoneStatus
{
	SUCCESS,
	GENERAL_FAILURE
}
