/*
 * Reason for starting audio; only the Undefined value exists here.
 */
package com.fennebex.definitions;

public enum EAudioStartReason
{
	Undefined
}
