/*
 * Reason kept for an audio reset; only Undefined is defined.
 */
package com.fennebex.definitions;

public enum EAudioResetReason
{
	Undefined
}
