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
		View one = findViewById(R.id.call_info_area_border);
		View two = findViewById(R.id.InCallInfoPanelCall0Panel);
		// First measure the border bar.
		int hSpec1 = MeasureSpec.makeMeasureSpec(one.getLayoutParams().height, MeasureSpec.EXACTLY);
		int wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

		one.measure(wSpec, hSpec1);
		// The border bar sits flush against the bottom edge of the pane.
		one.layout(0, h - one.getMeasuredHeight(), w, h);

		// The call pane fills the space above the border bar.
		hSpec1 = MeasureSpec.makeMeasureSpec(h - one.getMeasuredHeight(), MeasureSpec.EXACTLY);
		two.measure(wSpec, hSpec1);		
		two.layout(0, 0, w, two.getMeasuredHeight());
	}
}
