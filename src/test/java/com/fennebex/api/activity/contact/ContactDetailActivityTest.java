package com.fennebex.api.activity.contact;

import static com.fennebex.api.activity.contact.ContactTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.id.PhoneNumber;
import com.fennebex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest
{
	/**
	 * Provider id of the contact made in setUp; the screen receives it as a string extra.
	 */
	private long m_Id;

	@Before
	public void setUp()
	{
		ContentResolver cr = registerProvider();
		m_Id = contact(cr, "Mia Moss", "+1 613 555 0100");
		// Numbers go in as mobile, work and custom in this order, and the test expects the rows in
		// that order, labelled Mobile, Work and Cabin.
		ContactsProviderStandIn.addPhone(cr, m_Id, "+44 20 7946 0000", Phone.TYPE_WORK, null);
		ContactsProviderStandIn.addPhone(cr, m_Id, "555-0101", Phone.TYPE_CUSTOM, "Cabin");
	}

	private static Activity details(String _id)
	{
		Intent intent = new Intent().putExtra(ContactDetailActivity.EXTRAS_CONTACT_ID, _id);
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
	}

	private static String text(View _v, int _id)
	{
		return ((TextView)_v.findViewById(_id)).getText().toString();
	}

	@Test
	public void showsNameAndNumbersAndReturnsTheTappedNumberConverted()
	{
		Activity details = details(String.valueOf(m_Id));
		View window = details.getWindow().getDecorView();
		assertEquals("Mia Moss", text(window, R.id.contact_stats_view_contact_name));
		assertEquals("Mia Moss", text(window, R.id.nav_bar_title_text));

		ListView list = details.findViewById(R.id.ContactDetailPopupInfoList);
		// The count is read only after idle() has run the main looper's pending work.
		idle();
		assertEquals(3, list.getAdapter().getCount());
		String[][] rows = { { "+1 613 555 0100", "Mobile" }, { "+44 20 7946 0000", "Work" }, { "555-0101", "Cabin" } };
		for (int i = 0; i < rows.length; i++)
		{
			View row = row(list, i);
			assertEquals(rows[i][0], text(row, R.id.contact_details_cell_phone_number));
			assertEquals(rows[i][1], text(row, R.id.contact_details_cell_phone_number_type));
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.contact_details_cell_header).getVisibility());
		}
		assertEquals(details.getString(R.string.audio_source_phone), text(row(list, 0), R.id.contact_details_cell_headerText));

		// Row 1 is "+44 20 7946 0000"; its result is expected as 011 followed by the digits
		// 442079460000.
		tap(details, row(list, 1));
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		PhoneNumber number = (PhoneNumber)shadowOf(details).getResultIntent().getSerializableExtra("PHONE_NUMBER");
		assertEquals("011442079460000", number.getInnerId());
	}

	@Test
	public void backReturnsFirstUserAndThePickerStays() throws Exception
	{
		Activity picker = Robolectric.buildActivity(ContactSelectorActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.ContactsPopupContactsList);
		awaitList(list, null);
		tap(picker, row(list, 0));
		ShadowActivity.IntentForResult toDetails = shadowOf(picker).getNextStartedActivityForResult();
		// Built from the intent the picker started, so this screen gets the contact id that the
		// picker put in it.
		Activity details = Robolectric.buildActivity(ContactDetailActivity.class, toDetails.intent).setup().get();

		details.findViewById(R.id.nav_bar_left_button).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(details).getResultCode());

		// RESULT_FIRST_USER with no data must leave the picker open, while RESULT_OK in the
		// dial-pad test closes it.
		shadowOf(picker).receiveResult(toDetails.intent, shadowOf(details).getResultCode(), null);
		assertFalse(picker.isFinishing());
	}

	@Test
	public void aGivenNameIsShownBeforeTheNumber()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Bob Brown", ContactHelper.getDisplayNameForNumberOnly(context, new PhoneNumber("6135550100"), "Bob Brown", true));
		// A blank given name, a single space here, falls back to the number formatted as
		// 613-555-0100.
		assertEquals("613-555-0100", ContactHelper.getDisplayNameForNumberOnly(context, new PhoneNumber("6135550100"), " ", true));
	}

	@Test
	public void unknownContactClosesTheScreen()
	{
		// No contact in the provider has id 999, so the screen finishes during setup.
		assertTrue(details("999").isFinishing());
	}
}
