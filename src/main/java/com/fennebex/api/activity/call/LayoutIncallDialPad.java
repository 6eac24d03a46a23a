/*
 * Lays out an in-call dial pad with a text field across the top and twelve keys in a grid of three
 * columns and four rows that fills the space below it. All measuring and placing happens inside
 * onLayout. Keys are found by their ids. Any other child is measured to a key cell's size but is
 * never placed.
 */
package com.fennebex.api.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.api.R;

public class LayoutIncallDialPad extends FrameLayout {

	public LayoutIncallDialPad(Context context) {
		super(context);
		init(context);
	}

	public LayoutIncallDialPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LayoutIncallDialPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context _context) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;

		View text = findViewById(R.id.call_dialpad_text);
		
		// The text field is measured at the full width and at the fixed height taken from its
		// layout params, and it is placed at the top.
		int hSpec = MeasureSpec.makeMeasureSpec(text.getLayoutParams().height, MeasureSpec.EXACTLY);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		
		text.measure(wSpec, hSpec);
		text.layout(0, 0, w, text.getMeasuredHeight());
		
		// Cell sizes use integer division, so the third column ends at w and the last row ends at
		// h to take up the remainder. For example, w=320 gives iw=106, and the keys in the third
		// column run from 212 to 320, which makes them 108 wide.
		int iw = w / 3, ih = (h - text.getMeasuredHeight()) / 4;
		wSpec = MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY);
		hSpec = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);

		// ct is the top edge of the key grid, directly below the measured text field.
		int ct = text.getMeasuredHeight();
		
		final int len = getChildCount(); 
		for (int i = 0; i < len; i++) {
			View v = getChildAt(i);
			// Every key is measured to one key cell; the text field keeps its full-width measure.
			if (v == text) continue;
			v.measure(wSpec, hSpec);
			final int vid = v.getId();
			if (vid == R.id.IncallPopupDialNumberOne) {
				v.layout(0, ct, iw,  ct + ih);
			} else if (vid == R.id.IncallPopupDialNumberTwo) {
				v.layout(iw, ct,  iw * 2,  ct + ih);
			} else if (vid == R.id.IncallPopupDialNumberThree) {
				v.layout(iw * 2, ct,  w,  ct + ih);
			} else if (vid == R.id.IncallPopupDialNumberFour) {
				v.layout(0, ct + ih,  iw * 1,  ih * 2 + ct);
			} else if (vid == R.id.IncallPopupDialNumberFive) {
				v.layout(iw, ct + ih,  iw * 2,  ih * 2 + ct);
			} else if (vid == R.id.IncallPopupDialNumberSix) {
				v.layout(iw * 2, ct + ih,  w,  ih * 2 + ct);
			} else if (vid == R.id.IncallPopupDialNumberSeven) {
				v.layout(0, ih * 2 + ct,  iw,  ih * 3 + ct);
			} else if (vid == R.id.IncallPopupDialNumberEight) {
				v.layout(iw, ih * 2 + ct,  iw * 2,  ih * 3 + ct);
			} else if (vid == R.id.IncallPopupDialNumberNine) {
				v.layout(iw * 2 , ih * 2 + ct,  w,  ih * 3 + ct);
			} else if (vid == R.id.IncallPopupDialNumberStar) {
				v.layout(0, ih * 3 + ct,  iw,  h);
			} else if (vid == R.id.IncallPopupDialNumberZero) {
				v.layout(iw, ih * 3 + ct,  iw * 2,  h);
			} else if (vid == R.id.IncallPopupDialNumberPound) {
				v.layout(iw * 2, ih * 3 + ct,  w,  h);				
			}
		}

	}
}
