/*
 * Shows the device contacts as a searchable, sectioned list and returns a chosen phone number to
 * its caller. Setup wires the search box and cancel button, then asks a ContactsRetriever to load
 * contacts. Each result set replaces the list adapter with a new ContactsAdapter and feeds the
 * section picker. Typing restarts the search, and leaving search mode clears the text, which
 * reloads the list through the same path. Tapping a row opens ContactDetailActivity, and its
 * result decides whether this screen closes with a number, closes cancelled or stays open.
 */
package com.fennebex.api.activity.contact;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fennebex.api.R;
import com.fennebex.api.activity.ActivityWithNavigationBar;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.Disposable;

import java.util.ArrayList;

public class ContactSelectorActivity extends ActivityWithNavigationBar
{
	private static final int REQUEST_CONTACT_DETAILS = 0;
	/**
	 * Custom result code for a detail screen closed by its back button; RESULT_FIRST_USER keeps it
	 * distinct from RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_BACK_BUTTON_PRESSED = RESULT_FIRST_USER;
	
	/**
	 * Created in setupInnerContentView and disposed and cleared in onDestroy; its load results
	 * arrive through m_ItemsLoadedEventHandler.
	 */
	private ContactsRetriever m_ContactsProcessing = null;

	private FrameLayoutForContact m_LayoutContactsPopup = null;	
	private EditText m_SearchBox = null;
	private LayoutContactsPicker m_SectionPicker = null;
	private ListView m_ContactList = null;
	private ProgressBar m_ProgressBar = null;

	private Button m_CancelButton = null;
	
	/**
	 * Set at the end of setupInnerContentView and read when a contact's details are requested.
	 */
	private Intent m_CallingIntent;

	private View.OnTouchListener m_SearchTouchListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean retVal = false; // let the subviews handle the event..
			// Outside search mode, the first touch only switches into it and is consumed, so the
			// EditText does not process that touch itself; later touches fall through to the box.
			if (!m_LayoutContactsPopup.isSearchMode())
			{
				startSearching();
				retVal = true;
			}
			
			return retVal;
		}
	};
	
	
	private View.OnClickListener m_OnCancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View _v)
		{
			stopSearching();
		}
	};

	private TextWatcher m_textChangeListener = new TextWatcher()
	{
		public void onTextChanged(CharSequence _s, int _start, int _before, int _count) { }

		public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) { }

		public void afterTextChanged(Editable _s)
		{
			// The old adapter is disposed first, which clears its handler, so a delayed row tap
			// from the previous results cannot open a contact while the new search runs.
			disposeContactsAdapter();
			if (m_ContactList != null)
			{
				m_ContactList.setAdapter(null);
				m_ContactList.setVisibility(View.INVISIBLE);
			}
			if (m_ProgressBar != null)
			{
				m_ProgressBar.setVisibility(View.VISIBLE);
			}
			
			if (m_ContactsProcessing != null)
			{
				if (m_SearchBox != null)
				{
					// Runs for empty text too, so clearing the box in stopSearching reloads the
					// full list.
					m_ContactsProcessing.searchContacts(m_SearchBox.getText().toString());
				}
			}
		}
	};
	
	private View.OnKeyListener m_SearchKeyListener = new View.OnKeyListener()
	{
		public boolean onKey(View _v, int _keyCode, KeyEvent _event)
		{
			boolean retVal = false;
			// Only the first down event of the back key counts, so a held key does not repeat; the
			// event is consumed even outside search mode, where stopSearching does nothing.
			if (    _event.getKeyCode() == KeyEvent.KEYCODE_BACK
				 && _event.getRepeatCount() == 0 
				 && _event.getAction() == KeyEvent.ACTION_DOWN)
			{
				retVal = true;
				stopSearching();
			}
			return retVal;
		}
	};
	
	
	private ContactsAdapter.ContactActionEventHandler m_ContactActionEventHandler = new ContactsAdapter.ContactActionEventHandler()
	{
		
		@Override
		public void onViewContactRequested(ContactCellObject _contact)
		{
			Intent intent = new Intent(ContactSelectorActivity.this, ContactDetailActivity.class);
			intent.putExtra("CONTACT_ID", _contact.getID());

			// With extras present, details open only when they carry a LAUNCH_FROM_DIAL string;
			// with no extras they always open.
			if (ContactSelectorActivity.this.m_CallingIntent.getExtras() != null)
			{
				if (ContactSelectorActivity.this.m_CallingIntent.getExtras().getString("LAUNCH_FROM_DIAL") != null	)
				{
					ContactSelectorActivity.this.startActivityForResult(intent, REQUEST_CONTACT_DETAILS);
				}				
			}
			else
			{
				ContactSelectorActivity.this.startActivityForResult(intent, REQUEST_CONTACT_DETAILS);
			}
		}
		
		@Override
		public void onContactClicked(ContactCellObject _contact)
		{
			
		}
	};
	
	private ContactsRetriever.ItemsLoadedEventHandler m_ItemsLoadedEventHandler = new ContactsRetriever.ItemsLoadedEventHandler()
	{		
		@Override
		public void onItemsLoaded(final ArrayList<ContactCellObject> _contacts)
		{
			// The swap is handed to MainTaskHelper.executeOnMain instead of running inside the
			// callback, and the previous adapter is disposed before its replacement is attached.
			MainTaskHelper.executeOnMain(new Runnable()
			{
				
				@Override
				public void run()
				{
					disposeContactsAdapter();
					
					ContactsAdapter contactsAdapter = new ContactsAdapter(
							ContactSelectorActivity.this, 
							R.layout.list_item_contact, 
							R.id.ListContactAdapterTextview,
							m_ContactActionEventHandler, 
							_contacts);
					if (m_ContactList != null)
					{
						m_ContactList.setAdapter(contactsAdapter);
						m_ContactList.setVisibility(View.VISIBLE);
					}
					
					if (m_SectionPicker != null)
					{
						// The picker gets the same adapter instance, so its index jumps use this
						// adapter's sections.
						m_SectionPicker.setAdapterAndListView(contactsAdapter, m_ContactList);
					}
					m_ProgressBar.setVisibility(View.GONE);					
				}
			});
		}
	};
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_contact;
	}

	@Override
	protected int getPopupTitleId()
	{
		return R.string.title_contacts;
	}

	@Override
	protected void setupInnerContentView()
	{
		m_LayoutContactsPopup = (FrameLayoutForContact)findViewById(R.id.layout_contacts_popup);
		m_SearchBox = (EditText)findViewById(R.id.ContactsPopupSearchBox);
		m_SearchBox.addTextChangedListener(m_textChangeListener);
		m_SearchBox.setOnKeyListener(m_SearchKeyListener);
		m_SearchBox.setOnTouchListener(m_SearchTouchListener);
		
		m_CancelButton = (Button)this.findViewById(R.id.search_cancel_button);
		m_CancelButton.setOnClickListener(m_OnCancelListener);

		m_SectionPicker = (LayoutContactsPicker)this.findViewById(R.id.ContactsPopupIndexBar);
		m_ContactList = (ListView)this.findViewById(R.id.ContactsPopupContactsList);
		m_ContactList.setFastScrollEnabled(false);
		m_ProgressBar = (ProgressBar)findViewById(R.id.ContactsPopupProgressBar);
		// Created only after every view is found, since its load callback fills the list, picker
		// and progress bar.
		m_ContactsProcessing = new ContactsRetriever (ContactSelectorActivity.this, m_ItemsLoadedEventHandler);
		m_ProgressBar.setVisibility(View.VISIBLE);
		m_ContactsProcessing.updateContacts();
		
		// Focus moves from the search box to the list so the screen opens outside search mode.
		m_SearchBox.clearFocus();
		m_ContactList.requestFocus();
		m_CallingIntent = this.getIntent();
	}

	@Override
	protected ActivityWithNavigationBar.EPopupNavigationCenterType getPopupNavigationCenterType()
	{
		return ActivityWithNavigationBar.EPopupNavigationCenterType.Title;
	}

	@Override
	protected boolean useDefaultBackButton()
	{
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The retriever is disposed before the adapter, and m_ContactList is nulled last, so later
		// adapter disposal and load callbacks skip the list.
		if (m_ContactsProcessing != null) 
		{ 
			m_ContactsProcessing.dispose(); 
			m_ContactsProcessing = null; 
		}
		
		m_ProgressBar.setVisibility(View.GONE);
		
		disposeContactsAdapter();
		
		if (m_ContactList != null)
		{
			m_ContactList = null;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	private void disposeContactsAdapter()
	{
		// A null adapter fails the instanceof test, so this does nothing before the first load or
		// after onDestroy.
		if (m_ContactList != null && m_ContactList.getAdapter() instanceof Disposable)
		{
			((Disposable)m_ContactList.getAdapter()).dispose();
		}
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		if (_requestCode == REQUEST_CONTACT_DETAILS)
		{
			// Cancelling in details cancels this screen too, passing RESULT_CANCELED up to its own
			// caller.
			if (_resultCode == RESULT_CANCELED)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			else if (_resultCode == RESULT_BACK_BUTTON_PRESSED)
			{
				// stay on the contact list
			}
			else if (_resultCode == RESULT_OK)
			{
				Log.d("ContactSelectorActivity","R_OK: Phone Number: " + ((PhoneNumber)_data.getExtras().get("PHONE_NUMBER")).getInnerId());
				// The PHONE_NUMBER extra from the detail screen is put back into the same intent,
				// which becomes this activity's result.
				PhoneNumber phoneNumber = (PhoneNumber)_data.getExtras().get("PHONE_NUMBER");
				
				_data.putExtra("PHONE_NUMBER", phoneNumber);
				setResult(RESULT_OK,_data);
				finish();
			}
		}
		
	}


	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_SearchBox.getWindowToken(),0);
	}

	private void startSearching()
	{
		// Focusability is restored before requestFocus because stopSearching turns it off.
		m_SearchBox.setFocusable(true);
		m_SearchBox.setFocusableInTouchMode(true);
		
		m_LayoutContactsPopup.setSearchMode(true);
		m_CancelButton.setVisibility(View.VISIBLE);
		m_SearchBox.requestFocus();
	}

	private void stopSearching()
	{
		// Nothing happens outside search mode. Setting empty text fires m_textChangeListener, so
		// the full list reloads; the box is made unfocusable so it cannot regain focus until
		// startSearching runs.
		if (m_LayoutContactsPopup.isSearchMode())
		{
			m_SearchBox.setFocusable(false);
			m_SearchBox.setFocusableInTouchMode(false);		
			m_SearchBox.setText("");
			m_SearchBox.clearFocus();
			
			m_LayoutContactsPopup.setSearchMode(false);
			m_ContactList.requestFocus();
			m_CancelButton.setVisibility(View.GONE);
			hideKeyboard();
		}
	}
}
