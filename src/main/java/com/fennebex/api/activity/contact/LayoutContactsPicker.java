/*
 * Shows a strip of section labels next to a contacts list; touching or dragging over a label
 * scrolls the list to that section's first row. setAdapterAndListView builds one equally weighted
 * TextView per adapter section and maps each label to its list position. onMeasure shrinks the
 * label text toward a 15 px floor so every label fits its share of the height, and hides labels in
 * a regular pattern when even the floor does not fit. m_lastHeight and m_lastSectionHeader carry
 * state across measure passes and touch events.
 */
package com.fennebex.api.activity.contact;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.ui.PositionHelper;

import java.util.Hashtable;

public class LayoutContactsPicker extends LinearLayout
{

	/**
	 * Starts high so the first measure never counts as growth. When the height later grows, hidden
	 * labels are shown again before fitting is redone.
	 */
	private int m_lastHeight = 10000;
	/**
	 * List position last jumped to while dragging, so repeated move events over one label select
	 * only once. It is set to -1 on touch-down so the next move always selects.
	 */
	private int m_lastSectionHeader = 0;
	
	public LayoutContactsPicker( Context context )
	{
		super( context );
	}

	public LayoutContactsPicker( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public boolean setAdapterAndListView(ContactsAdapter _listAdapter, final ListView _listView)
	{
		if (_listAdapter == null || _listView == null)
			return false;
		
		// The cast requires the adapter to return its sections as a String array.
		String[] sectionsArray = (String[])_listAdapter.getSections();
		// Labels are keys, so a repeated label keeps the position of its last occurrence.
		final Hashtable<String,Integer> sectionPositions = new Hashtable<String,Integer>();
		
		if (sectionsArray == null)
			return false;
		
		for (int x = 0; x < sectionsArray.length; x++)
		{
			sectionPositions.put(sectionsArray[x], _listAdapter.getPositionForSection(x));
		}
		
		this.removeAllViews();

		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 );

		for (final String section : sectionsArray)
		{
			TextView tv = new TextView(this.getContext());
			tv.setText(section);
			tv.setTag(section);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			int padding = 2;
			try
			{
				padding = this.getContext().getResources().getDimensionPixelSize(R.dimen.section_selector_right_left_padding); 
			}
			catch( Resources.NotFoundException e ) {}
			
			// The padding is split between left and right; 2 px is the total when the resource is
			// missing.
			tv.setPadding( (padding)/2,0,(padding)/2,0 );
			
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.BLACK);
			tv.setClickable(false);
			
			final int sectionIndex = sectionPositions.get(section);
			
			tv.setBackgroundColor( this.getContext().getResources().getColor( R.color.list_section_selector_background_light ) );
			
			tv.setOnTouchListener(
					new OnTouchListener()
					{
            
						@Override
						public boolean onTouch(View _v,
								MotionEvent _event)
						{
							// Touch-down jumps straight to the touched label's section; focus is
							// requested and cleared around the jump.
							if (_event.getAction() == MotionEvent.ACTION_DOWN)
							{	
					            _listView.requestFocusFromTouch();
					            _listView.setSelectionFromTop(sectionIndex, 0);
					            _listView.clearFocus();

					            m_lastSectionHeader = -1;
							}
							else if (_event.getAction() == MotionEvent.ACTION_MOVE)
							{
								int[] position = new int[2];
								LayoutContactsPicker.this.getLocationOnScreen( position );
								// Raw screen coordinates are converted to the strip's own
								// coordinates, because a drag may have moved onto a different
								// label than the one receiving events.
								float x = _event.getRawX() - position[0];
								float y = _event.getRawY() - position[1];
								
								int childCount = LayoutContactsPicker.this.getChildCount();
								
								for (int indx = 0; indx < childCount; indx++)
								{
									boolean result = PositionHelper.isChildInPositionWithinParent( LayoutContactsPicker.this, LayoutContactsPicker.this
											.getChildAt( indx ), x,
											y );
									if (result)
									{
										String movingSection = (String)LayoutContactsPicker.this.getChildAt( indx ).getTag();
										int requestHeader = sectionPositions.get(movingSection);
										if ( m_lastSectionHeader != requestHeader )
										{
											_listView.requestFocusFromTouch();
									        _listView.setSelectionFromTop(requestHeader, 0);
									        _listView.clearFocus();
									        m_lastSectionHeader = requestHeader;
										}
										return true;
									}
								}
								return true;
							}
							// Every event is consumed, so the strip keeps receiving the rest of
							// the gesture.
							return true;
						}
					} );

			this.addView(tv);
		}

		this.invalidate();
		
		return true;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		// Without a bounded width and height there is no share to fit the text into, so fitting is
		// skipped.
		if( (MeasureSpec.getMode( widthMeasureSpec ) == MeasureSpec.UNSPECIFIED) ||
				(MeasureSpec.getMode( heightMeasureSpec ) == MeasureSpec.UNSPECIFIED) )
			return;
		

		
		if (m_lastHeight < MeasureSpec.getSize( heightMeasureSpec ))
		{
			for (int x=0; x < this.getChildCount(); x++)
			{
				this.getChildAt(x).setVisibility(View.VISIBLE);
			}
		}
		m_lastHeight = MeasureSpec.getSize( heightMeasureSpec );
		
		if (this.getChildCount() > 0)
		{
			float currentTextSize = ((TextView)this.getChildAt(0)).getTextSize();
			float requireTextSize = currentTextSize;
			float minTextSize = 15;
			float satisfiedRatio = 0;
			
			// Example: 600 px over 30 labels gives each 20 px. Zero children are excluded above,
			// and a share of zero skips shrinking.
			int heightExpectedPerTextView = m_lastHeight/this.getChildCount();
			if (heightExpectedPerTextView > 0)
			{
				float textDelta = ((TextView)this.getChildAt(0)).getTextSize();
				
				// Above 1 the line is taller than its share; for example a 30 px line in a 20 px
				// share gives 1.5.
				satisfiedRatio = (float)((TextView)this.getChildAt(0)).getLineHeight()/(float)heightExpectedPerTextView;
				// shrink the text one step at a time until a line fits, but not below the minimum size
				while ((textDelta > minTextSize)&&(((TextView)this.getChildAt(0)).getLineHeight() > heightExpectedPerTextView))
				{
					// Only the first label is resized while searching. If the size reaches the 15
					// px floor, the loop stops without applying the floor, and the ratio keeps its
					// last computed value.
					textDelta -= 1;
					if (textDelta <= minTextSize)
					{
						textDelta = minTextSize;
						break;
					}
					((TextView)this.getChildAt(0)).setTextSize( TypedValue.COMPLEX_UNIT_PX, textDelta );
					satisfiedRatio = (float)((TextView)this.getChildAt(0)).getLineHeight()/(float)heightExpectedPerTextView;
				}
				requireTextSize = textDelta;
			}
	
			// Applies the chosen size to every label; the search above changed only the first.
			if (currentTextSize != requireTextSize)
			{
				//we need to change text size, limit to lowest allowed size
				if (requireTextSize > minTextSize)
				{
					for (int x=0; x < this.getChildCount(); x++)
					{
						((TextView)this.getChildAt(x)).setTextSize(TypedValue.COMPLEX_UNIT_PX, requireTextSize);
					}
				}
				else
				{
					int childCount = this.getChildCount();
					// Once the text is at the minimum size, every nth letter is hidden, with n
					// taken from how far the line height overshoots its share; for example a ratio
					// of 1.5 gives 1/0.5+1 = 3, hiding indices 0, 3, 6 and so on. Every letter takes
					// the minimum size.
					int satisfiedModVisibility = (int)(1/(satisfiedRatio-1))+1;
					for (int indx = 0; indx < childCount; indx++)
					{
						if (indx%satisfiedModVisibility == 0)
						{
							this.getChildAt( indx ).setVisibility(View.GONE);
						}
						((TextView)this.getChildAt( indx )).setTextSize( TypedValue.COMPLEX_UNIT_PX, requireTextSize );
					}
				}
			}
			else
			{
				//fits proper, now we need to calculate visibility to fit components
				if (requireTextSize < minTextSize)
				{
					int childCount = this.getChildCount();
					int satisfiedModVisibility = (int)(1/(satisfiedRatio-1))+1;
					// The guard skips the hiding loop when the ratio is 1 or less. For example 0.5
					// gives -2+1 = -1, and an unset ratio of 0 gives 0, which would otherwise be a
					// modulo by zero.
					if (satisfiedModVisibility > 0)
					{
						for (int indx = 0; indx < childCount; indx++)
						{
							if (indx%satisfiedModVisibility == 0)
							{
								this.getChildAt( indx ).setVisibility(View.GONE);
								((TextView)this.getChildAt( indx )).setTextSize( TypedValue.COMPLEX_UNIT_PX, requireTextSize );
							}
						}
					}
				}
			}
		}
	}
}
