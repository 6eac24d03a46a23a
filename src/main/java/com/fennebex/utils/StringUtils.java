package com.fennebex.utils;

import java.text.Normalizer;

public class StringUtils
{
	public static boolean isNullOrEmpty(String _string)
	{
		return _string == null || _string.length() == 0;
	}

	/**
	 * True for null, empty, and text made of white space only.
	 */
	public static boolean isNullBlankOrEmpty(String _string)
	{
		// trim() strips only characters up to U+0020, so a non-breaking space counts as text.
		return _string == null || _string.trim().length() == 0;
	}

	/**
	 * Unicode NFD: an accented letter becomes its base letter followed by the combining mark.
	 */
	public static String normalize(String _string)
	{
		return Normalizer.normalize(_string, Normalizer.Form.NFD);
	}
}
