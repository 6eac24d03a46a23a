/*
 * Audio route of a call: earpiece (NONE), loudspeaker or Bluetooth headset.
 */
package com.fennebex.definitions;

public enum EFreePhoneCallMediaMode
{
	NONE,
	SPEAKERS,
	BLUETOOTH
}
