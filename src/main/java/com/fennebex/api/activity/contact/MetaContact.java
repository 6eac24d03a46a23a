/*
 * Holds a contact's provider id and display name without allowing changes, and derives a short
 * name and the contact's content URI from them.
 */
package com.fennebex.api.activity.contact;

import android.net.Uri;
import android.provider.ContactsContract;

import com.fennebex.utils.StringUtils;

public class MetaContact
{
	final protected String m_ID;
	final protected String m_DisplayName;
	
	public MetaContact( String _iD, String _displayName )
	{
		super();
		m_ID = _iD;
		m_DisplayName = _displayName;
	}
	
	public String getID()
	{
		return m_ID;
	}
	
	public String getDisplayName()
	{
		return m_DisplayName;
	}
	
	/**
	 * Takes the text after the last comma, or before it if nothing follows, then its first word.
	 * Example: "Doe, Jane Ann" gives "Jane Ann", then "Jane". "Doe," gives "Doe". A null or blank
	 * name is returned as is.
	 */
	public String getShortName()
	{
		String shortName;
		
		if( !StringUtils.isNullBlankOrEmpty(m_DisplayName) )
		{
			String name = m_DisplayName.trim();
			
			int commaIndex = name.lastIndexOf(",");
			if( commaIndex >= 0 && name.length() > commaIndex )
			{
				String lastNamePossible = name.substring( commaIndex + 1 ).trim();
				if( lastNamePossible.length() > 0 )
					name = lastNamePossible;
				else
					name = name.substring( 0, commaIndex );
			}
			
			commaIndex = name.indexOf(" ");
			if( commaIndex >= 0 )
				name = name.substring( 0, commaIndex );
			
			shortName = name;
		}
		else
		{
			shortName = m_DisplayName;
		}
		
		return shortName;
	}
	
	public Uri getContactUri()
	{
		// The id is encoded as one path segment of the contacts content URI.
		return Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_URI, Uri.encode(m_ID) );
	}
}
