/*
 * Custom FrameLayout that places five child views of the call pad itself after the normal frame
 * layout: the end-call row pinned to the bottom, the control pad directly above it, the info area
 * and display image at the top, and the dial pad filling the gap between info and control. Heights
 * come from the parent size and orientation, except the end-call row, whose height is read from
 * its layout params, which onConfigurationChanged refreshes from a dimension resource. Any
 * exception while measuring or placing is swallowed.
 */
package com.fennebex.api.activity.call;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennebex.api.R;
import com.fennebex.helper.FennebexHelper;

public class LayoutActiveCallPad extends FrameLayout
{
	public LayoutActiveCallPad(Context context)
	{
		super(context);
	}
    
	public LayoutActiveCallPad(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LayoutActiveCallPad(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration _newConfig)
	{
		super.onConfigurationChanged(_newConfig);
		// Fix the heights of the large image buttons.
		int newButtonHeight =  getResources().getDimensionPixelSize(R.dimen.call_button_height);
		
		// The new height goes into the layout params, and onLayout reads it back to measure the
		// end-call row.
		View endRow = findViewById(R.id.call_end_row);
		updateButtonHeight(newButtonHeight, endRow);
	}
	
	protected void updateButtonHeight(int _newButtonHeight, View _button)
	{
		ViewGroup.LayoutParams params = _button.getLayoutParams();
		params.height = _newButtonHeight;
		_button.setLayoutParams(params);	
	}
	
	@Override
	protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom)
	{
		super.onLayout(_changed, _left, _top, _right, _bottom);

		int nvParentWidth = _right - _left;
		int nvParentHeight = _bottom - _top;
		int nvInfoHeight, nvControlHeight;
		
		View dialerArea =  findViewById(R.id.call_dialpad);
		View infoArea = findViewById(R.id.call_info_area);
		View displayArea = findViewById(R.id.call_display_image);
		View endCallArea = findViewById(R.id.call_end_row);
		View controlArea = findViewById(R.id.incall_control_pad);
		
		// Equal sides count as portrait.
		boolean isPortrait= (nvParentHeight >= nvParentWidth);
		if (FennebexHelper.instance(this.getContext()).isSquare() || !isPortrait)
		{
			// If its not portrait or its a square.
			// The info area is only shown while the dialer is hidden.
			if(dialerArea.getVisibility() != View.VISIBLE)
				nvInfoHeight = nvParentHeight / 6; // make the info area basic.
			else
				nvInfoHeight = 0;
			
			// Example: a 1920x1080 landscape parent with the dial pad shown gives info 0 and
			// control 216; with the dial pad hidden, info becomes 180.
			nvControlHeight = nvParentHeight / 5;
		}
		else
		{
			// portrait on a non-square view.
			nvInfoHeight = nvParentWidth / 5;
			// Example: a 1080x1920 portrait parent gives info 216 and control 270, both scaled by
			// width rather than height.
			nvControlHeight = nvParentWidth / 4;
		}
		
		int widthSpec = MeasureSpec.makeMeasureSpec(nvParentWidth, MeasureSpec.EXACTLY);
		int heightSpecA = MeasureSpec.makeMeasureSpec(nvParentHeight, MeasureSpec.EXACTLY);
		int heightSpecB = MeasureSpec.makeMeasureSpec(endCallArea.getLayoutParams().height, MeasureSpec.EXACTLY);
		int heightSpecC = MeasureSpec.makeMeasureSpec(nvInfoHeight, MeasureSpec.EXACTLY);
		int heightSpecD = MeasureSpec.makeMeasureSpec(nvControlHeight, MeasureSpec.EXACTLY);
		
		// Measure the areas.
		try
		{
			infoArea.measure(widthSpec, heightSpecC);
			endCallArea.measure(widthSpec, heightSpecB);
			controlArea.measure(widthSpec, heightSpecD);
			
			// Need the end Call Area specifically.
			int heightSpecE = heightSpecA - endCallArea.getMeasuredHeight();
			displayArea.measure(widthSpec, heightSpecE);
			
			// The dial pad gets what is left. With a 1080x1920 portrait parent and an end row of
			// 200 this is 1920 - 216 - 200 - 270 = 1234.
			int heightSpecF = MeasureSpec.makeMeasureSpec(
					nvParentHeight - 
					infoArea.getMeasuredHeight() - 
					endCallArea.getMeasuredHeight() - 
					controlArea.getMeasuredHeight(), MeasureSpec.EXACTLY);
			
			dialerArea.measure(widthSpec, heightSpecF);
			
			// The display image and the info area both start at the top, so they overlap.
			displayArea.layout(0,0, nvParentWidth, displayArea.getMeasuredHeight());
			infoArea.layout(0,0, nvParentWidth, infoArea.getMeasuredHeight());
			// Order matters: the control pad is placed from endCallArea.getTop(), and the dial pad
			// from infoArea.getBottom() and controlArea.getTop(), so those views must be laid out
			// first in this pass.
			endCallArea.layout(0, nvParentHeight - endCallArea.getMeasuredHeight() , nvParentWidth, nvParentHeight);
			controlArea.layout(0, endCallArea.getTop() - controlArea.getMeasuredHeight(), nvParentWidth, endCallArea.getTop());
			dialerArea.layout(0, infoArea.getBottom(), nvParentWidth, controlArea.getTop());
		}
		catch(Exception e)
		{
			// Layout failures are ignored.
		}
	}
}
