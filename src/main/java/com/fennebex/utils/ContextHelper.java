package com.fennebex.utils;

import android.content.Context;

public class ContextHelper
{
	/**
	 * The application context of the given one, so that a long-lived object never holds on to
	 * an Activity; the given context itself where it has none.
	 */
	public static Context toApplicationContext(Context _context)
	{
		if (_context == null)
		{
			return null;
		}
		Context applicationContext = _context.getApplicationContext();
		// A null application context falls back to the given one instead of returning null.
		return applicationContext != null ? applicationContext : _context;
	}
}
