package com.fennebex.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.fennebex.api.R;

public class ImageUtils
{
	/**
	 * The background that a tapped list row shows while it is highlighted.
	 */
	public static Drawable getSelectedListItemDrawable(Context _context)
	{
		// A new drawable on each call, so rows never share one instance's state.
		return new ColorDrawable(_context.getResources().getColor(R.color.fennebex_holo_color));
	}
}
