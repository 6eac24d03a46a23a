package com.fennebex.api.activity.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fennebex.api.R;
import com.fennebex.stubs.ContactsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The device's part for the contacts tests: the provider with its contacts, and a finger. */
final class ContactTestSupport
{
	static ContentResolver registerProvider()
	{
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Adds a contact with mobile numbers. */
	static long contact(ContentResolver _cr, String _name, String... _mobiles)
	{
		long id = ContactsProviderStandIn.addContact(_cr, _name);
		for (String number : _mobiles)
			ContactsProviderStandIn.addPhone(_cr, id, number, Phone.TYPE_MOBILE, null);
		return id;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the background load to hand the list a new adapter. */
	static ListAdapter awaitList(ListView _list, ListAdapter _old) throws InterruptedException
	{
		// The load runs off the main thread and delivers on the main looper, so each poll idles
		// it; at most 500 × 10 ms, about 5 s. After that the current adapter is returned, which
		// may still be null or _old.
		for (int i = 0; i < 500 && (_list.getAdapter() == null || _list.getAdapter() == _old); i++)
		{
			idle();
			Thread.sleep(10);
		}
		idle();
		return _list.getAdapter();
	}

	/** A short tap in the middle of the view, through the window, then the row's click delay. */
	static void tap(Activity _activity, View _view)
	{
		int[] p = new int[2];
		_view.getLocationInWindow(p);
		float x = p[0] + _view.getWidth() / 2f, y = p[1] + _view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = _activity.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Releasing after 50 ms keeps the gesture a tap rather than a long press.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The click lands only after the longer of the two delays, so the looper runs 10 ms beyond
		// it.
		int delay = Math.max(_activity.getResources().getInteger(R.integer.fennebex_item_click_delay),
				_activity.getResources().getInteger(R.integer.fennebex_row_highlight_interval));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 10));
	}

	/** The row shown for an adapter position. */
	static View row(ListView _list, int _position)
	{
		// Scrolls the position into view; children are indexed from the first visible row.
		_list.setSelection(_position);
		idle();
		return _list.getChildAt(_position - _list.getFirstVisiblePosition());
	}
}
