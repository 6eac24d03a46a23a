package com.fennebex.utils;

import android.content.Context;

public class ApplicationInfoHelper
{
	/**
	 * The folder that holds the app's native libraries.
	 */
	public static String getNativeLibsPath(Context _context)
	{
		// Directory where the system installed this app's native .so files.
		return _context.getApplicationInfo().nativeLibraryDir;
	}
}
