package com.fennebex.helper;

import android.os.Build;

/**
 * Static access to the SDK level, for comparing with Build.VERSION_CODES.
 */
public class ApiLevel
{
	/**
	 * The SDK level of the running system.
	 */
	public static int getLevel()
	{
		return Build.VERSION.SDK_INT;
	}
}
