/*
 * Turns a list of contact cells into list rows with letter section headers, a section index for
 * fast jumps, and tap handling. The constructor copies the contacts in their given order and
 * records, for each section letter, the position of its first contact. getView shows a header
 * whenever a row's letter differs from the row above. It also attaches a touch listener that
 * highlights the row and later reports it to the event handler. dispose drops the handler and the
 * items, which silences taps still waiting on their delay.
 */
package com.fennebex.api.activity.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.widgets.FennebexListItemTouchProcessor;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.utils.Disposable;
import com.fennebex.utils.ImageUtils;
import com.fennebex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ContactsAdapter extends ArrayAdapter<ContactCellObject> implements SectionIndexer, Disposable
{	
	/**
	 * Maps each section letter to the position of the first contact that produced it; later
	 * contacts with the same letter never overwrite it.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();	
    /**
     * Sorted section letters; '#' sorts before A to Z because its character code is lower.
     */
    private String[] m_Sections;
	private ContactActionEventHandler m_ContactActionEventHandler = null;

	/**
	 * 
	 * @param _context				Context
	 * @param _resource				int
	 * @param _textViewResourceId	int
	 * @param _eventHandler			ContactActionEventHandler
	 * @param _contacts				ArrayList<ContactCellObject>
	 */
	public ContactsAdapter(Context _context, int _resource, int _textViewResourceId, ContactActionEventHandler _eventHandler, ArrayList<ContactCellObject> _contacts)
	{
		// ArrayAdapter starts with its own empty list here; populateContacts adds the contacts one
		// by one, and the base getView fills the text view with each item's toString before
		// getView sets the title.
		super(_context, _resource, _textViewResourceId);
		this.m_ContactActionEventHandler = _eventHandler;
		
		populateContacts(_contacts);
	}

	@Override
	public void dispose()
	{
		// The handler is cleared along with the items because tap callbacks scheduled with a delay
		// check it before firing.
		this.m_ContactActionEventHandler = null;
		super.clear();
	}

	private void populateContacts(Collection<? extends ContactCellObject> _collection)
	{
		String previousChar = null;
		// Null or empty input leaves an empty section array, so getPositionForSection returns 0.
		if (_collection == null || _collection.size() == 0) 
		{ 
			alphaIndexer.clear();
			m_Sections = new String[0];
		}
		else
		{
			for (ContactCellObject contact : _collection) 
	        {
				super.add(contact);
				
				String ch = getSortOrderCharacter(contact);

				// Headers assume input sorted by sort name. Example: letters A, A, B, A give
				// alphaIndexer A=0, B=2 and sections [A, B]; the last A starts a new run but keeps
				// position 0.
				if (previousChar != null && previousChar.equalsIgnoreCase(ch)) { } // same section as the previous contact
				else
				{
					previousChar = ch;
					
					if (alphaIndexer.get(ch) == null) 
					{
						// getCount() - 1 is the position of the contact just added.
						alphaIndexer.put(ch, getCount() - 1);  // put ch in index and its position
					}

					// The section array is rebuilt whenever a new run of letters starts, not once
					// at the end.
					Set<String> sectionLetters = alphaIndexer.keySet();
					ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
					Collections.sort(sectionList);
					m_Sections = new String[sectionList.size()];
					m_Sections = sectionList.toArray(m_Sections);
				}
	        }
		}
	}
	
	private String getSortOrderCharacter(ContactCellObject _contact)
	{
		String sortName = _contact.getSortName();
		String retVal = getFirstSortableCharacter(sortName);
		
		// Names with no first character fall into the '#' section.
		if (StringUtils.isNullBlankOrEmpty(retVal) == true)
		{
			retVal = "#";
		}
		return retVal;
	}
	
	/**
	 * 
	 * @param _sortName		String
	 * @return	String 
	 * 			This will return the first alphabetical character of a sortable name.
	 * 			Ignoring any leading spaces.
	 */
	private static String getFirstSortableCharacter(String _sortName)
	{
		String name = "";
		if (StringUtils.isNullBlankOrEmpty(_sortName) == false)
		{
			name = _sortName.toUpperCase();
		}
		
		String retVal = "";
		if (StringUtils.isNullBlankOrEmpty(name) == false)
		{
			// The loop stops at the first character StringUtils does not treat as blank, which
			// skips leading spaces.
			for (int i = 0; i < name.length(); i++)
			{
				try
				{
					String temp = name.substring(i, i + 1);
					if (StringUtils.isNullBlankOrEmpty(temp) == false)
					{
						retVal = temp;
						break;
					}							
				}
				catch (Exception ex) { }
			}
		}
		
		// After StringUtils.normalize, everything outside a to z and A to Z is removed; if nothing
		// remains, the section is '#'.
		if (retVal.length() == 1)
		{
			String temp = StringUtils.normalize(retVal).replaceAll("[^a-zA-Z]", "");
			if (StringUtils.isNullOrEmpty(temp) == true)
			{
				retVal = "#";
			}
			else
			{
				retVal = temp;
			}
		}
		return retVal;
	}
	
	@Override
	public void insert(ContactCellObject object, int index)
	{
		// Only delegates, so items inserted this way do not update alphaIndexer or m_Sections.
		super.insert(object, index);
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent)
	{
		// The base view may be recycled, so both header branches set visibility explicitly.
		View v = super.getView(_position, _convertView, _parent);	
		final ContactCellObject o = getItem(_position);
		if (o != null)
		{
			//Cell
			TextView tt = (TextView) v.findViewById(R.id.contact_cell_titleText);
			String title = o.getDisplayName();
			if (tt != null)
			{
				tt.setTypeface(Typeface.DEFAULT_BOLD);
				tt.setText(title);
			}
			
			//Section header
			TextView ht = (TextView) v.findViewById(R.id.contact_cell_headerText);
			View headerLayout = v.findViewById(R.id.contact_cell_headerView);
			String mySortOrderCharacter = getSortOrderCharacter(getItem(_position));
			
			// Position 0 always shows its header; other rows show it only when their letter
			// differs from the previous row's, compared without case.
			if (_position != 0 && 
					getSortOrderCharacter(getItem(_position - 1)).equalsIgnoreCase(mySortOrderCharacter))
			{
				headerLayout.setVisibility(View.GONE);
			}
			else
			{
				headerLayout.setVisibility(View.VISIBLE);
				ht.setText(mySortOrderCharacter);
			}
			
			//touch
			v.setOnTouchListener(new View.OnTouchListener()
			{
				private FennebexListItemTouchProcessor m_FennebexListItemTouchProcessor = new FennebexListItemTouchProcessor(new FennebexListItemTouchProcessor.FennebexListItemTouchListenerDelegate()
				{
					@Override
					public void onSingleTapUp(final View _v, MotionEvent _event)
					{
						if (ContactsAdapter.this.getContext() != null)
						{
							// Both durations come from integer resources: the highlight is removed
							// after the first, and the handler is called after the second.
							final int highlightDuration = ContactsAdapter.this.getContext().getResources().getInteger(R.integer.fennebex_row_highlight_interval);
							final int clickDelay = ContactsAdapter.this.getContext().getResources().getInteger(R.integer.fennebex_item_click_delay);						
							
							Drawable background = ImageUtils.getSelectedListItemDrawable(ContactsAdapter.this.getContext());
							_v.setBackgroundDrawable(background);
							
							MainTaskHelper.postToMainThreadDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									_v.setBackgroundDrawable(null);
								}
							}, highlightDuration);
							
							MainTaskHelper.postToMainThreadDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// The handler is read when the delay ends, so a dispose in the
									// meantime suppresses the call.
									if (ContactsAdapter.this.m_ContactActionEventHandler != null)
									{
										m_ContactActionEventHandler.onViewContactRequested(o);
									}
								}
							}, clickDelay);
						}						
					}
					
					@Override
					public void onDown(View _v, MotionEvent _event)
					{
					}
					@Override
					public void onLongPress(View _v, MotionEvent _event)
					{
					}
					@Override
					public void onScroll(View _v, MotionEvent _event)
					{
					}
				});

				@Override
				public boolean onTouch(View _v, MotionEvent _event)
				{
					boolean retVal = false;
					if (_v != null)
					{
						retVal = m_FennebexListItemTouchProcessor.onTouch(_v, _event);
					}
					return retVal;
				}
			});
			
		}
		return v;
	}

	@Override
	public int getPositionForSection(int _section)
	{
		int retVal = 0;
		if (m_Sections.length != 0)
		{
			// Sections past the end are clamped to the last one; an empty array or a letter
			// missing from alphaIndexer gives position 0.
			if (_section >= m_Sections.length)
			{
				_section = m_Sections.length-1;
			}
			
			String sec = m_Sections[_section];	
			Integer position = alphaIndexer.get(sec);
			if (position != null)
			{
				retVal = position;
			}
		}
		return retVal;
	}

	@Override
	public int getSectionForPosition(int _position)
	{
		// Every position reports section 0; only the section-to-position lookup uses alphaIndexer.
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		// Returns the array itself, which populateContacts replaces as sections are added.
		return m_Sections;
	}

	
	/**
	 * Rows report taps through onViewContactRequested after the click delay.
	 */
	public interface ContactActionEventHandler
	{
		void onContactClicked(ContactCellObject _contact);
		void onViewContactRequested(ContactCellObject _contact);
	}

	/**
	 * Replaces the handler read by pending and future tap callbacks.
	 */
	public void setContactActionEventHandler(ContactActionEventHandler _contactActionEventHandler)
	{
		this.m_ContactActionEventHandler = _contactActionEventHandler;
	}

	
	
}
