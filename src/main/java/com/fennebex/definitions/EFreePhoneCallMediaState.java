/*
 * Media state of a call: flowing, held here, or held remotely.
 */
package com.fennebex.definitions;

public enum EFreePhoneCallMediaState
{
	ACTIVE,
	HOLDING,
	REMOTE_HOLDING
}
