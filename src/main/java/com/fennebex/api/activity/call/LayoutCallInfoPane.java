package com.fennebex.api.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.api.R;

/** Implementation of the one calls info pane.
 * 		The pane hold information about the call. */
public class LayoutCallInfoPane extends FrameLayout {
	
	public LayoutCallInfoPane(Context context) {
		super(context);
	}

	public LayoutCallInfoPane(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutCallInfoPane(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		
		// Both children must exist in the inflated layout; a missing id makes the measure calls
		// below throw.
		View border = findViewById(R.id.call_info_area_border);
		View callPanel = findViewById(R.id.InCallInfoPanelCall0Panel);
		// First measure the border bar.
		int hSpec1 = MeasureSpec.makeMeasureSpec(border.getLayoutParams().height, MeasureSpec.EXACTLY);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

		border.measure(wSpec, hSpec1);
		// The border bar sits flush against the bottom edge of the pane.
		border.layout(0, h - border.getMeasuredHeight(), w, h);

		// The call pane fills the space above the border bar.
		hSpec1 = MeasureSpec.makeMeasureSpec(h - border.getMeasuredHeight(), MeasureSpec.EXACTLY);
		callPanel.measure(wSpec, hSpec1);		
		callPanel.layout(0, 0, w, callPanel.getMeasuredHeight());
	}
}
