/*
 * Lays out a header popup whose content below the header is a contact info area stacked above the
 * contacts list container. The info area keeps the height in its layout params, which
 * onConfigurationChanged resets from a dimension resource; the list container takes the rest.
 */
package com.fennebex.api.activity.contact;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fennebex.api.R;
import com.fennebex.api.widgets.FrameLayoutForHeaderPopup;

public class FrameLayoutForContact extends FrameLayoutForHeaderPopup{
	
	public FrameLayoutForContact( Context context )
	{
		super( context );
	}
	
	public FrameLayoutForContact( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public FrameLayoutForContact( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	/**
	 * Both children are measured at the full width with exact heights, then placed top to bottom.
	 * Example: with 800 px below the header and an info height of 120, the list gets 680 px
	 * starting 120 px down.
	 */
	@Override
	protected void onLayoutContentBelowHeader (
		 boolean _changed,
		 int _left,
		 int _top,
		 int _right,
		 int _bottom)
	{
		int width = _right - _left;
		int height = _bottom - _top;

		View gridContainer = this.findViewById( R.id.ContactsPopupContactsListLayout );
		View contactInfoArea = this.findViewById( R.id.contact_info );
		
		int infoHeight;
		int gridHeight;
		int gridWidth = width;
		// A missing view or any other exception abandons the rest of this pass, leaving the
		// children where they were.
		try {
			infoHeight = contactInfoArea.getLayoutParams().height;
			gridHeight = height - infoHeight;
	
			int widthMeasureSpec =
					MeasureSpec.makeMeasureSpec( gridWidth, MeasureSpec.EXACTLY );
			int heightMeasureSpecPreferBest =
					MeasureSpec.makeMeasureSpec( infoHeight,
						MeasureSpec.EXACTLY );
			
			contactInfoArea.measure( widthMeasureSpec, heightMeasureSpecPreferBest );
			
			widthMeasureSpec =
					MeasureSpec.makeMeasureSpec( gridWidth,
							MeasureSpec.EXACTLY );
			heightMeasureSpecPreferBest =
					MeasureSpec.makeMeasureSpec( gridHeight,
							MeasureSpec.EXACTLY );

			gridContainer.measure( widthMeasureSpec, heightMeasureSpecPreferBest );
	
			contactInfoArea.layout( _left,
					_top,
					_right,
					_top + contactInfoArea.getMeasuredHeight() );
			// The list starts at the info area's measured height, so the two never overlap.
			gridContainer.layout( _left,
					_top + contactInfoArea.getMeasuredHeight()
							,
					_right,
					_bottom );
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void onConfigurationChanged( Configuration _newConfig )
	{
		super.onConfigurationChanged( _newConfig );
		
		// On every configuration change the info height is reset from the resource; reassigning
		// the params requests a new layout, which feeds onLayoutContentBelowHeader.
		int contactInfoHeight = this.getResources().getDimensionPixelSize( R.dimen.small_info_area_height );
		
		View contactInfoArea = this.findViewById( R.id.contact_info );
		
		updateViewHeight( contactInfoHeight, contactInfoArea );
	}
	
	/**
	 * Changes the existing layout params in place and reassigns them so the view re-lays itself
	 * out. The view must already have layout params.
	 */
	protected void updateViewHeight( int _newButtonHeight, View _view )
	{
		ViewGroup.LayoutParams layoutInfo = _view.getLayoutParams();
		
		layoutInfo.height = _newButtonHeight;
		
		_view.setLayoutParams( layoutInfo );
	}
}
