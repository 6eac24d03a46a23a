/*
 * Loads contacts that have a phone number from the Android contacts provider on a background task,
 * optionally filtered by search text, and hands a copy of the resulting cells to a registered
 * handler. searchContacts and updateContacts both restart population: the task in
 * m_PopulationInProgress is cancelled and replaced by a new one before it is executed. The worker
 * checks its own task's cancel flag before delivering, so a superseded load's results are dropped.
 * dispose clears the handler, after which finished loads notify nobody.
 */
package com.fennebex.api.activity.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.fennebex.helper.ApiLevel;
import com.fennebex.helper.AsyncRunnableTask;
import com.fennebex.helper.AsyncTaskHelper;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.Disposable;
import com.fennebex.utils.StringUtils;

import java.util.ArrayList;

public class ContactsRetriever implements Disposable
{
	/**
	 * Null or blank means load every contact. It is read when the worker runs, not when the load
	 * is scheduled.
	 */
	private String m_SearchText;
	
	/**
	 * Most recently started load task. It is cancelled before a new one replaces it, so at most
	 * one load is meant to deliver.
	 */
	private AsyncRunnableTask m_PopulationInProgress = null;
	
	private ItemsLoadedEventHandler m_ItemsLoadedEventHandler;
	
	private Context m_Context;
	
	public ContactsRetriever( Context _context, ItemsLoadedEventHandler _itemsLoadedEventHandler )
	{
		m_Context = ContextHelper.toApplicationContext(_context);
		m_ItemsLoadedEventHandler = _itemsLoadedEventHandler;
	}
	
	public void searchContacts( String _searchText )
	{
		m_SearchText = _searchText;
		this.populateContactList();
	}
	
	public void updateContacts()
	{
		this.populateContactList();
	}
	
	private void resetPopulationThreads()
	{
		if( m_PopulationInProgress != null )
		{
			// The worker notices this only through its isCancelled checks after querying, so a
			// running query still finishes.
			m_PopulationInProgress.cancel( false );
			m_PopulationInProgress = null;
		}
	}
	
	public void reset()
	{
		// Clearing the search makes the next load fetch all contacts. No new load is started here.
		m_SearchText = "";
		resetPopulationThreads();
	}
	
	private void populateContactList()
	{
		resetPopulationThreads();
		
		final AsyncRunnableTask runnableAsyncTask = AsyncTaskHelper.create();
		
		// Stored before execution so that a following search or reset can cancel it.
		m_PopulationInProgress = runnableAsyncTask;
		
		AsyncTaskHelper.execute( runnableAsyncTask, new Runnable()
		{
			@Override
			public void run ()
			{
				// The task itself is passed in because the field may already point at a newer load
				// when this one checks for cancellation.
				retrieveContactsThreaded( runnableAsyncTask );
			}
		} );
	}
	
	/**
	 * Being synchronized, overlapping loads on one instance run one after another rather than in
	 * parallel.
	 */
	private synchronized void retrieveContactsThreaded( AsyncRunnableTask _asyncTask )
	{
		final String contactDisplayColumn;
		String contactSortColumn;
		
		final ArrayList<String> projectionUnformattedColumns = ContactHelper.getAllAvailableContactColumns( m_Context );
		
		// Without a column list the load ends silently and the handler is not called.
		if( projectionUnformattedColumns == null )
			return;
		
		contactDisplayColumn = ContactsContract.Contacts.DISPLAY_NAME;
		
		// pick a sort column the provider actually exposes, falling back to the display name
		contactSortColumn = "sort_key";
		if( ApiLevel.getLevel() < Build.VERSION_CODES.FROYO )
			contactSortColumn = ContactsContract.Contacts.DISPLAY_NAME;
		
		// Example: from FROYO on, "sort_key" is tried first and, if the provider lacks it, the
		// display name. Below FROYO the display name is tried first, then "display_name_alt". The
		// next check falls back to the display name if that is missing too.
		if( !projectionUnformattedColumns.contains( contactSortColumn ) )
		{
			if( contactSortColumn.equalsIgnoreCase( "sort_key" ) )
				contactSortColumn = ContactsContract.Contacts.DISPLAY_NAME;
			else
				contactSortColumn = "display_name_alt";
		}
		
		if( !projectionUnformattedColumns.contains( contactSortColumn ) )
			contactSortColumn = ContactsContract.Contacts.DISPLAY_NAME;
		
		ArrayList<String> projectionColumns = new ArrayList<String>();
		projectionColumns.add( contactDisplayColumn );
		// This avoids projecting the display name twice when it is also the sort column.
		if( !contactSortColumn.equalsIgnoreCase( contactDisplayColumn ) )
			projectionColumns.add(contactSortColumn );
		// The id is always projected because createContactCell reads it for every row.
		projectionColumns.add(ContactsContract.Contacts._ID );
		
		final String[] projection = projectionColumns.toArray( new String[0] );
		
		final String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
		
		final String[] whereParameters = null;
		
		final String orderBy = contactSortColumn;
		
		
		final Uri contentURI;
		
		String searchText = m_SearchText;
		
		if( StringUtils.isNullBlankOrEmpty(searchText) )
		{
			// get all
			contentURI = ContactsContract.Contacts.CONTENT_URI;
		}
		else
		{
			// we have search criteria
			Uri baseUri = ContactsContract.Contacts.CONTENT_FILTER_URI; 
			// The search text is encoded so characters such as '/' stay inside one path segment of
			// the filter URI.
			contentURI = Uri.withAppendedPath(baseUri, Uri.encode(searchText) );
		}
		
		ArrayList<ContactCellObject> allContactsLoaded = new ArrayList<ContactCellObject>();
		
		Cursor c = m_Context.getContentResolver().query( contentURI, projection, where, whereParameters, orderBy );
		// A null cursor ends the load without notifying the handler.
		if (c == null)
			return;
		
		try
		{
			if( c.moveToFirst() )
			{
				while( !c.isAfterLast() )
				{
					if( !c.isClosed() )
					{
						ContactCellObject cell = createContactCell( contactDisplayColumn, contactSortColumn, c );
						allContactsLoaded.add(cell);
						c.moveToNext();
					}
				}
			}
		}
		finally
		{
			if( c != null )
				c.close();
		}
		
		if( !_asyncTask.isCancelled() )
		{
			// Read once, so a dispose on the main thread can't null it between the check and the call.
			final ItemsLoadedEventHandler itemsLoadedEventHandler = m_ItemsLoadedEventHandler;
			if(  itemsLoadedEventHandler != null )
			{
				// The handler receives its own copy of the list.
				ArrayList<ContactCellObject> contactsForDisplay = new ArrayList<ContactCellObject>( allContactsLoaded );
				
				itemsLoadedEventHandler.onItemsLoaded( contactsForDisplay );
			}
			
			// Above 500 contacts the worker sleeps two seconds while still holding this object's
			// monitor, so the next queued load waits at least that long.
			if( allContactsLoaded.size() > 500 )
			{
				try
				{
					Thread.sleep( 2000 );
				}
				catch( InterruptedException e ){}
			}
			
			if( _asyncTask.isCancelled() )
				return;
		}
		
	}
	
	/**
	 * Reads the id, title and sort name from the cursor's current row. A blank sort name falls
	 * back to the title, so every cell has something to sort by. Both columns must be in the
	 * cursor's projection.
	 */
	public static ContactCellObject createContactCell( String contactDisplayColumn, String contactSortColumn, Cursor c )
	{
		String contactId = c.getString( c.getColumnIndex( ContactsContract.Contacts._ID ) );
		String title = c.getString( c.getColumnIndex( contactDisplayColumn ) );
		
		String sortName = c.getString( c.getColumnIndex( contactSortColumn ) );
		if( StringUtils.isNullBlankOrEmpty( sortName ) )
			sortName = title;
		
		ContactCellObject cell = new ContactCellObject( contactId, title, sortName );
		
		return cell;
	}

	@Override
	public void dispose()
	{
		// A load already running is not cancelled; it simply finds no handler and delivers
		// nothing.
		m_ItemsLoadedEventHandler = null;
	}
	
	/**
	 * Called on the thread that runs retrieveContactsThreaded, with a list the receiver may keep.
	 */
	public interface ItemsLoadedEventHandler
	{
		public void onItemsLoaded( ArrayList< ContactCellObject > _items );
	}
}
