/*
 * Lays out the content below the header by stacking the info area on top of the dial pad, each
 * measured with the exact full width. The info area's height is one fifth of the height on square
 * screens or when the height is less than the width, and otherwise one fifth of the width. The
 * dial pad fills the rest.
 */
package com.fennebex.api.activity.dial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fennebex.api.R;
import com.fennebex.api.widgets.FrameLayoutForHeaderPopup;
import com.fennebex.helper.FennebexHelper;

public class FrameLayoutForDial extends FrameLayoutForHeaderPopup
{
	public FrameLayoutForDial(Context context) 
	{
		super(context);
	}

	public FrameLayoutForDial(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutForDial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayoutContentBelowHeader(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		
		View dialPad = findViewById(R.id.DialPopupDialPad);
		View infoArea = findViewById(R.id.dial_pad_info);
		
		int infoAreaHeight;
		// A 480x640 portrait area gives an info area of 96 and a pad of 544; an 800x400 landscape
		// area gives 80 and 320.
		if(FennebexHelper.instance(this.getContext()).isSquare() ||
			(height < width))
			infoAreaHeight = height / 5;
		else
			infoAreaHeight = width / 5;
		
		int dialpadHeight = height - infoAreaHeight;
		
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

		int infoAreaHeightSpec = View.MeasureSpec.makeMeasureSpec(infoAreaHeight, View.MeasureSpec.EXACTLY);
		infoArea.measure(widthSpec, infoAreaHeightSpec);
		
		int dialPadHeightSpec = View.MeasureSpec.makeMeasureSpec(dialpadHeight, View.MeasureSpec.EXACTLY);
		dialPad.measure(widthSpec, dialPadHeightSpec);
		
		infoArea.layout(l, t, r, t + infoArea.getMeasuredHeight());

		// Starts at the info area's measured height, so the pad sits right below it and reaches
		// the bottom edge.
		dialPad.layout(l, t + infoArea.getMeasuredHeight(), r, b);
	}
}
