package com.fennebex.api.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.fennebex.api.R;
import com.fennebex.helper.DeviceHelper;

/**
 * A frame that keeps the largest height seen while unlocked and uses it for the call areas, and
 * uses a height captured at lock time while the lock screen is shown.
 */
public class FrameLayoutForCall extends FrameLayout
{
	//
	// Member Variables
	//
	private int m_Height;
	/**
	 * MIN_VALUE marks the status bar height as not fetched yet.
	 */
	private int m_StatusBarHeight = Integer.MIN_VALUE;
	private int m_ViewHeight;
	private boolean m_IsShowingLockScreen;
	
	public FrameLayoutForCall(Context context)
	{
		super(context);
	}

	public FrameLayoutForCall(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public FrameLayoutForCall(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void setIsShowingLockScreen(boolean _isShowingLockScreen)
	{
		// Remember the current height, used for the call area while the lock screen is shown.
		this.m_IsShowingLockScreen = _isShowingLockScreen;
		this.m_Height = this.getHeight();
	}
	
	private void fetchStatusBarHeight(Context _context)
	{
		if(this.m_StatusBarHeight == Integer.MIN_VALUE && !this.isInEditMode())
		{
			// Needs the context to be an Activity; any other context throws here.
			Window win = ((Activity)_context).getWindow();
			Rect rectangle = new Rect();
			win.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			this.m_StatusBarHeight = rectangle.top;
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration _configuration)
	{
		// Resync the Status Bar Height on this device, as it may have changed.
		boolean wasShowingLockScreen = this.m_IsShowingLockScreen;
		// Clearing the heights lets the next layout measure them again, then the lock height is
		// captured again by that layout.
		this.m_StatusBarHeight = Integer.MIN_VALUE;
		this.m_ViewHeight = 0;
		
		this.setIsShowingLockScreen(wasShowingLockScreen);
		this.m_Height = 0;
	}
	
	@Override
	protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom)
	{
		super.onLayout(_changed, _left, _top, _right, _bottom);
		
		fetchStatusBarHeight(getContext());
		
		int nvParentWidth = _right - _left;
		int nvParentHeight = _bottom - _top;
		
		// Only grow the remembered view height while the lock screen is not shown, or once a
		// configuration change has cleared it.
		if(!m_IsShowingLockScreen || m_ViewHeight == 0)
		{
			// The remembered height minus the status bar height is the threshold a new height must
			// exceed to be taken.
			int unlockedActualHeight = this.m_ViewHeight - this.m_StatusBarHeight;
			if(nvParentHeight > unlockedActualHeight)
			{
				// On Blackberry only accept a clearly larger height.
				if(DeviceHelper.isBlackberry())
				{
					// On Blackberry a new height is taken only if it beats the remembered one by
					// more than 100 pixels.
					if(nvParentHeight > m_ViewHeight + 100)
						m_ViewHeight = nvParentHeight;
				}
				else
					m_ViewHeight = nvParentHeight;
			}
		}
		

		// get incall height; a lock height cleared by a configuration change is taken from this layout.
		if(m_IsShowingLockScreen && m_Height == 0)
			m_Height = nvParentHeight;
		int height = m_IsShowingLockScreen ? m_Height : m_ViewHeight;
		
		View activeCallArea =  findViewById(R.id.active_call_layout);
		View inCallScreenLock = findViewById(R.id.in_call_screenlock);
		
		int widthSpec = MeasureSpec.makeMeasureSpec(nvParentWidth, MeasureSpec.EXACTLY);
		int heightSpecA = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int heightSpecC = MeasureSpec.makeMeasureSpec(m_ViewHeight, MeasureSpec.EXACTLY);
		
		// Measure the areas.
		try
		{
			activeCallArea.measure(widthSpec, heightSpecA);
			activeCallArea.layout(0,0, nvParentWidth, height);

			inCallScreenLock.measure(widthSpec, heightSpecC);
			inCallScreenLock.layout(0, 0, nvParentWidth, m_ViewHeight);
		}
		catch(Exception e)
		{
			// Layout failures are ignored.
		}
	}
}
