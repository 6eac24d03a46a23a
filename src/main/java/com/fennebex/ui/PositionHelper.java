package com.fennebex.ui;

import android.view.View;
import android.view.ViewGroup;

public class PositionHelper
{
	/**
	 * Whether the point (_x, _y), in the parent's own coordinates, lies on the child.
	 */
	public static boolean isChildInPositionWithinParent(ViewGroup _parent, View _child, float _x, float _y)
	{
		if (_child == null || _child.getParent() != _parent)
		{
			return false;
		}
		// Child bounds are in scrolled content space: y 10 with scrollY 200 tests 210.
		float x = _x + _parent.getScrollX();
		float y = _y + _parent.getScrollY();
		// Right and bottom edges are exclusive.
		return x >= _child.getLeft() && x < _child.getRight() && y >= _child.getTop() && y < _child.getBottom();
	}
}
