package com.fennebex.api.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.api.R;

/** Implementation of the one calls control pad.  */
public class LayoutCallControlPad extends FrameLayout {

    public LayoutCallControlPad(Context context) {
		super(context);
	}
    
	public LayoutCallControlPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutCallControlPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The layout of the call control pad is a fixed row of 4 items, each a quarter of the width.
	 * Hold and mute are aligned to the left, speaker and dial to the right.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Allocate the child for the parent metrics.
		int w = r - l;
		int h = b - t;
		// Integer division drops the remainder, so with w = 1083 each slot is 270 wide and the 3
		// pixels left over form a gap between mute and speaker.
		int iw = w / 4;
		int ih = h;

		int wSpec = MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);

		View hold = findViewById(R.id.call_control_hold_button);
		View mute = findViewById(R.id.call_control_mute_button);
		View speaker = findViewById(R.id.call_control_speaker_button);
		View dial = findViewById(R.id.call_control_dial_button);

		hold.measure(wSpec, hSpec);
		mute.measure(wSpec, hSpec);
		speaker.measure(wSpec, hSpec);
		dial.measure(wSpec, hSpec);

		// Hold and mute are packed from the left edge, each one after the previous child's
		// measured width.
		int rb = l + hold.getMeasuredWidth();
		// Children are placed from 0 vertically but from l horizontally, so a parent offset shows
		// up only on the x axis.
		hold.layout(l, 0, rb, h);

		rb = l + hold.getMeasuredWidth() + mute.getMeasuredWidth();
		mute.layout(l + hold.getMeasuredWidth(), 0, rb, h);

		// Dial and speaker are packed from the right edge, so the leftover pixels from the quarter
		// split stay in the middle.
		int lb = r - dial.getMeasuredWidth();
		dial.layout(lb, 0, r, h);

		lb = r - dial.getMeasuredWidth() - speaker.getMeasuredWidth();
		rb = r - dial.getMeasuredWidth();
		speaker.layout(lb, 0, rb, h);
	}
}
