/*
 * Microphone state carried by each mute change event of a call.
 */
package com.fennebex.definitions;

public enum EFreePhoneCallMediaMute
{
	UNMUTED,
	MUTED
}
