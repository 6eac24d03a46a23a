package com.fennebex.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the device's contacts provider (ContactsContract.AUTHORITY), which is part of
 * Android and not in Robolectric. A plain SQLite store that answers the queries the contacts
 * screens make: the Data column names, Contacts (all, by id, by the filter text) and the phone
 * rows of a contact; it takes inserts of contacts and their phone numbers. Not in the manifest:
 * tests and the start register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
public class ContactsProviderStandIn extends ContentProvider
{
	private static final int DATA = 1;
	private static final int CONTACTS = 2;
	private static final int CONTACT_ID = 3;
	private static final int CONTACTS_FILTER = 4;
	private static final int PHONES = 5;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
	}

	/** The data rows joined with their contact, as the device's Data view shows them. */
	private static final String DATA_VIEW = "(SELECT d._id AS _id, d.contact_id AS contact_id, d.mimetype AS mimetype, "
			+ "d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, c.display_name AS display_name, "
			+ "c.sort_key AS sort_key, c.has_phone_number AS has_phone_number FROM data d JOIN contacts c ON c._id = d.contact_id)";

	private SQLiteOpenHelper m_Helper;

	/** Adds a contact with the given display name and returns its id. */
	public static long addContact(ContentResolver _resolver, String _displayName)
	{
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, _displayName);
		return ContentUris.parseId(_resolver.insert(Contacts.CONTENT_URI, values));
	}

	/** Adds a phone number of the given type (Phone.TYPE_*; the label is read for TYPE_CUSTOM) to a contact. */
	public static long addPhone(ContentResolver _resolver, long _contactId, String _number, int _type, String _label)
	{
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, _contactId);
		values.put(Phone.NUMBER, _number);
		values.put(Phone.TYPE, _type);
		values.put(Phone.LABEL, _label);
		return ContentUris.parseId(_resolver.insert(Phone.CONTENT_URI, values));
	}

	@Override
	public boolean onCreate()
	{
		// A null name keeps this store in memory, so each provider starts empty, unlike the
		// device's, which persists.
		m_Helper = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase _db)
			{
				// names sort as on the device: by the locale's collation, accents beside their base letter
				_db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, "
						+ "sort_key TEXT COLLATE LOCALIZED, has_phone_number INTEGER NOT NULL DEFAULT 0)");
				_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL, "
						+ "mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) { }
		};
		return true;
	}

	@Override
	public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder)
	{
		SQLiteDatabase db = m_Helper.getReadableDatabase();
		ArrayList<String> args = new ArrayList<String>();
		if (_selectionArgs != null)
			args.addAll(Arrays.asList(_selectionArgs));
		String table;
		String where = _selection;
		switch (MATCHER.match(_uri))
		{
			case DATA:
				table = DATA_VIEW;
				break;
			case PHONES:
				table = DATA_VIEW;
				where = and(where, "mimetype = ?");
				args.add(Phone.CONTENT_ITEM_TYPE);
				break;
			case CONTACTS:
				table = "contacts";
				break;
			case CONTACT_ID:
				table = "contacts";
				where = and(where, "_id = ?");
				args.add(_uri.getLastPathSegment());
				break;
			case CONTACTS_FILTER:
				// A name matches when one of its words starts with the typed text.
				table = "contacts";
				where = and(where, "(display_name LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\')");
				String text = _uri.getLastPathSegment().trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
				args.add(text + "%");
				args.add("% " + text + "%");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + _uri);
		}
		Cursor c = db.query(table, _projection, where, args.toArray(new String[0]), null, null, _sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), _uri);
		return c;
	}

	private static String and(String _selection, String _clause)
	{
		return (_selection == null || _selection.isEmpty()) ? _clause : "(" + _selection + ") AND " + _clause;
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _values)
	{
		SQLiteDatabase db = m_Helper.getWritableDatabase();
		ContentValues values = new ContentValues(_values);
		long id;
		switch (MATCHER.match(_uri))
		{
			case CONTACTS:
				if (!values.containsKey("sort_key"))
					values.put("sort_key", values.getAsString(Contacts.DISPLAY_NAME));
				id = db.insertOrThrow("contacts", null, values);
				break;
			case PHONES:
				values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
				id = db.insertOrThrow("data", null, values);
				db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { values.getAsLong(Phone.CONTACT_ID) });
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + _uri);
		}
		getContext().getContentResolver().notifyChange(_uri, null);
		return ContentUris.withAppendedId(_uri, id);
	}

	/**
	 * The device's provider updates rows; this stub throws on every update.
	 */
	@Override
	public int update(Uri _uri, ContentValues _values, String _selection, String[] _selectionArgs)
	{
		throw new UnsupportedOperationException("update");
	}

	/**
	 * The device's provider deletes rows; this stub throws on every delete.
	 */
	@Override
	public int delete(Uri _uri, String _selection, String[] _selectionArgs)
	{
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public String getType(Uri _uri)
	{
		// Null for every URI, unlike the device's provider, which returns the MIME type of each
		// contacts URI.
		return null;
	}
}
