/*
 * Draws a placeholder contact picture in memory: a bitmap sized from the preview dimensions, or
 * half of them for the small size, filled with the button colour. The first letter found anywhere
 * in the name is upper-cased and drawn centred; a name with no letter leaves the background plain.
 */
package com.fennebex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fennebex.api.R;

public class ContactImageGenerator
{
	/**
	 * A picture for a contact that has none: the first letter of the name drawn in the middle, or
	 * only the plain background when the name has no letter.
	 */
	public static Drawable getDefaultImageForContact(Context _context, String _name, boolean _large)
	{
		Resources res = _context.getResources();
		int width = res.getDimensionPixelSize(R.dimen.preview_width);
		int height = res.getDimensionPixelSize(R.dimen.preview_height);
		// Integer division rounds the small size down, e.g. 101 px gives 50.
		if (!_large)
		{
			width /= 2;
			height /= 2;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(res.getColor(R.color.blue_button_color));

		String letter = firstLetter(_name);
		if (letter != null)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(res.getColor(R.color.contact_letter_color_foreground));
			// The text size is 60% of the bitmap height.
			paint.setTextSize(height * 0.6f);
			paint.setTextAlign(Paint.Align.CENTER);
			Rect bounds = new Rect();
			paint.getTextBounds(letter, 0, letter.length(), bounds);
			// drawText places the baseline, so (height + letter height) / 2 centres the glyph,
			// e.g. height 100 and bounds 40 give baseline 70, the glyph spanning 30 to 70.
			canvas.drawText(letter, width / 2f, (height + bounds.height()) / 2f, paint);
		}
		return new BitmapDrawable(res, bitmap);
	}

	private static String firstLetter(String _name)
	{
		if (StringUtils.isNullBlankOrEmpty(_name))
		{
			return null;
		}
		// Digits, spaces and symbols are skipped, e.g. "2 bob" gives "B".
		for (int i = 0; i < _name.length(); i++)
		{
			char c = _name.charAt(i);
			if (Character.isLetter(c))
			{
				return String.valueOf(c).toUpperCase();
			}
		}
		return null;
	}
}
