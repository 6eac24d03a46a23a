/*
 * Lays out a contact detail popup with an info area above a list, both below the header. The info
 * height comes from the popup's own proportions rather than from layout params, and the list takes
 * the remaining height.
 */
package com.fennebex.api.activity.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fennebex.api.R;
import com.fennebex.api.widgets.FrameLayoutForHeaderPopup;
import com.fennebex.helper.FennebexHelper;

public class FrameLayoutForContactDetail extends FrameLayoutForHeaderPopup{
	
	public FrameLayoutForContactDetail( Context context )
	{
		super( context );
	}
	
	public FrameLayoutForContactDetail( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public FrameLayoutForContactDetail( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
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

		View listArea = this.findViewById( R.id.ContactDetailPopupInfoListLayout );
		View infoArea = this.findViewById( R.id.contact_detail_info );
		
		
		int infoHeight;
		int listHeight;
		int listWidth = width;
		
		// Example: a non-square 1280x720 area is treated as landscape and gives a 180 px info
		// area. A 720x1280 area uses a fifth of its width, 144 px.
		if( !FennebexHelper.instance( getContext() ).isSquare() && height < width )
		{
			infoHeight = height/4; 
		}
		else
		{
			infoHeight = width/5;
		}
		
		listHeight = height - infoHeight;

		// The same exact full-width spec is reused for both children; only the height spec
		// changes.
		int widthMeasureSpec =
				MeasureSpec.makeMeasureSpec( listWidth, MeasureSpec.EXACTLY );
		int heightMeasureSpecPreferBest =
				MeasureSpec.makeMeasureSpec( infoHeight, MeasureSpec.EXACTLY );
		
		// Any exception here is swallowed and the children keep their previous positions.
		try{
			infoArea.measure( widthMeasureSpec, heightMeasureSpecPreferBest );
			
			heightMeasureSpecPreferBest =
					MeasureSpec.makeMeasureSpec( listHeight,
							MeasureSpec.EXACTLY );
			
			listArea.measure( widthMeasureSpec, heightMeasureSpecPreferBest );
	
			infoArea.layout( _left,
					_top,
					_right,
					_top + infoArea.getMeasuredHeight() );
			listArea.layout( _left,
					_top + infoArea.getMeasuredHeight()
							,
					_right,
					_bottom );
		}catch(Exception ex){
			
		}
	}
}
