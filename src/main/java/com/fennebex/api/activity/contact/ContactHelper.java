package com.fennebex.api.activity.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.fennebex.api.R;
import com.fennebex.helper.PhoneNumberConverter;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.StringUtils;

import java.util.ArrayList;

public class ContactHelper
{
	public static final String SORT_KEY = "sort_key";
	public static final String SORT_KEY_ALT = "sort_key_alt";
	public static final String DISPLAY_NAME_ALT = "display_name_alt";
		
	/**
	 * Cached for the life of the process once a query has produced a result; stays null and is
	 * retried on the next call when the query fails or returns no cursor.
	 */
	private static ArrayList<String> ALL_AVAILABLE_CONTACT_COLUMNS = null;
	public static ArrayList<String> getAllAvailableContactColumns(Context _context)
	{
		if (ALL_AVAILABLE_CONTACT_COLUMNS == null)
		{
			ALL_AVAILABLE_CONTACT_COLUMNS = loadAllAvailableContactColumns(_context);
		}
		
		return ALL_AVAILABLE_CONTACT_COLUMNS;
	}
	/**
	 * Reads the column names exposed by the contacts Data table by fetching at most one row;
	 * returns null on any failure, never an empty list.
	 */
	private static ArrayList<String> loadAllAvailableContactColumns(Context _context)
	{
		ArrayList<String> columnNames = null;
		Cursor cur = null;
		try
		{
			cur = _context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					null,
					null,
					"_id ASC LIMIT 1");		
			if (cur != null)
			{
				String[] tmpcolumnNames = cur.getColumnNames();
				if (tmpcolumnNames != null)
				{					
					columnNames = new ArrayList<String>();
					for (String columnName : tmpcolumnNames) 
					{
						columnNames.add(columnName);	
					}
				}
			}			
		} 
		catch (Exception ex)
		{
		} 
		finally
		{
			if (cur != null && !cur.isClosed())
			{
				cur.close();
			}			
		}
		return columnNames;
	}
		
	
	/**
	 * This returns the contact's name if there is no name, it will return the given number
	 * @param _context		Context
	 * @param _phoneNumber	PhoneNumber
	 * @param _defaultToUnknownOrNumber	boolean If the contact is not in the contacts db, Change this value set the default name to either the phone number OR "unknown".
	 * @return	String
	 */
	public static String getDisplayNameForNumberOnly(Context _context, PhoneNumber _phoneNumber, boolean _defaultToUnknownOrNumber)
	{
		return getDisplayNameForNumberOnly(_context, _phoneNumber, "", _defaultToUnknownOrNumber);
	}
	
	/**
	 * This returns the contact's name if there is no name, it will return the given number
	 * @param _context		Context
	 * @param _phoneNumber	PhoneNumber
	 * @param _prefilledDisplay	String
	 * @param _defaultToUnknownOrNumber	boolean If the contact is not in the contacts db, Change this value set the default name to either the phone number OR "unknown".
	 * @return	String
	 */
	public static String getDisplayNameForNumberOnly(Context _context, PhoneNumber _phoneNumber, String _prefilledDisplay, boolean _defaultToUnknownOrNumber)	
	{
		String who = ""; 
		if (StringUtils.isNullBlankOrEmpty(_prefilledDisplay) == false)
		{
			who = _prefilledDisplay;
		}
		else if (PhoneNumber.isNullOrEmpty(_phoneNumber) == false)
		{			
			String formattedNumber = PhoneNumberUtils.formatNumber(_phoneNumber.getInnerId());
			if (_defaultToUnknownOrNumber == true)
			{
				who = formattedNumber; 
			}
		}
		else if (StringUtils.isNullBlankOrEmpty(who) && _defaultToUnknownOrNumber == true) 
		{
			who = _context.getResources().getString(R.string.name_unknown); 
		}
		return who;
	}	

	/**
	 * Returns every phone number stored in the device contacts.
	 * @param _context					Context
	 * @return	ArrayList<PhoneNumber>
	 */
	public static ArrayList<PhoneNumber> getAllPhoneNumbers(Context _context)
	{
		ArrayList<PhoneNumber> retVal = new ArrayList<PhoneNumber>();
		if (_context != null)
		{
			Cursor lookup = null;
			try
			{
				lookup = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				// A null cursor throws here and is caught, so the result is an empty list rather
				// than an exception.
				if (lookup.moveToFirst() == true)
				{
					while (lookup.isAfterLast() == false)
					{
						String number = lookup.getString(lookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));						
						PhoneNumber newNumber = new PhoneNumber(PhoneNumberConverter.convertToActual(number));
						retVal.add(newNumber);
						lookup.moveToNext();
					}
				}
			}
			catch (Exception ex)
			{
				
			}
			finally
			{
				if (lookup != null)
				{
					lookup.close();
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the phone numbers of the given contact.
	 * @param _context					Context
	 * @param _contactId				String
	 * @return	ArrayList<PhoneNumber>
	 */
	public static ArrayList<PhoneNumber> getAllPhoneNumbersForContact(Context _context, String _contactId)
	{
		ArrayList<PhoneNumber> retVal = new ArrayList<PhoneNumber>();
		if (_context != null)
		{
			Cursor lookup = null;
			try
			{
				final String phoneWhere = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
				String[] phoneWhereParams = new String[]{_contactId};
				lookup = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, phoneWhere, phoneWhereParams, null);
				if (lookup.moveToFirst() == true)
				{
					while (lookup.isAfterLast() == false)
					{
						String number = lookup.getString(lookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));						
						PhoneNumber newNumber = new PhoneNumber(PhoneNumberConverter.convertToActual(number));
						retVal.add(newNumber);
						lookup.moveToNext();
					}
				}
			}
			catch (Exception ex)
			{
				
			}
			finally
			{
				if (lookup != null)
				{
					lookup.close();
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Loads only the id and display name of the given contact.
	 * @param _context
	 * @param _contactId
	 * @return MetaContact
	 */
	public static MetaContact getBareContact(Context _context, String _contactId)
	{
		MetaContact contact = null; 
		if (StringUtils.isNullBlankOrEmpty(_contactId) == false && _context != null)
		{
			String contactDisplayColumn = ContactsContract.Contacts.DISPLAY_NAME;

			String sortOrder = null;

			Cursor cursorContactData = null;
			try
			{
				// The id is URI-encoded before being appended as a path segment of the Contacts
				// URI.
				cursorContactData = _context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Uri.encode(_contactId)), null, null, null, sortOrder);
				if (cursorContactData.moveToFirst() == true)
				{
					if (cursorContactData.isAfterLast() == false && cursorContactData.isClosed() == false)
					{
						String contactId = cursorContactData.getString(cursorContactData.getColumnIndex(ContactsContract.Contacts._ID));
						String displayName = cursorContactData.getString(cursorContactData.getColumnIndex(contactDisplayColumn));
						contact = new MetaContact(contactId, displayName);
					}
				}
			}
			catch (Exception ex) { } 
			finally
			{
				if (cursorContactData != null) { cursorContactData.close(); }
			}
		}
		return contact;
	}
}
