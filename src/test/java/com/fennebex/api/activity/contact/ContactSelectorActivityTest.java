package com.fennebex.api.activity.contact;

import static com.fennebex.api.activity.contact.ContactTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fennebex.api.R;
import com.fennebex.api.activity.dial.DialActivity;
import com.fennebex.id.PhoneNumber;
import com.fennebex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectorActivityTest
{
	/**
	 * The expected order puts "alice Adams" first despite its lower case and "Émile Roy" between
	 * "Eli Eck" and "Eve Egan", as if É were E.
	 */
	private static final List<String> LISTED = Arrays.asList("alice Adams", "Anna Avery", "Bea Bond", "Bob Brown",
			"Dan Dyer", "Dora Diaz", "Eli Eck", "Émile Roy", "Eve Egan", "Fay Fox", "Finn Ford", "Gia Gray", "Gus Gill",
			"Hal Hunt", "Hana Holt", "Ida Ives", "Ivo Ince", "Jan Jones", "Joy Jett");
	private long m_Bob;

	@Before
	public void setUp()
	{
		ContentResolver cr = registerProvider();
		contact(cr, "Carl Cole"); // no number: not listed
		for (int i = LISTED.size() - 1; i >= 0; i--) // stored out of order
		{
			// Each contact gets a number from its position: i = 0 gives 555-0110, and Bob Brown at
			// i = 3 gets 555-0113, his mobile, which the dial-pad test finds as row 0 of his
			// details.
			long id = contact(cr, LISTED.get(i), "555-01" + (10 + i));
			if (LISTED.get(i).equals("Bob Brown"))
				m_Bob = id;
		}
		ContactsProviderStandIn.addPhone(cr, m_Bob, "+1 613 555 0100", Phone.TYPE_WORK, null);
	}

	/**
	 * Each adapter item is expected to be a ContactCellObject, and its display name is what the
	 * order is compared by.
	 */
	private static List<String> names(ListAdapter _adapter)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < _adapter.getCount(); i++)
			names.add(((ContactCellObject)_adapter.getItem(i)).getDisplayName());
		return names;
	}

	@Test
	public void listsSortedContactsWithHeadersSearchesAndJumpsByLetter() throws Exception
	{
		Activity picker = Robolectric.buildActivity(ContactSelectorActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.ContactsPopupContactsList);
		// Null as the old adapter means the first adapter set counts as loaded.
		ListAdapter adapter = awaitList(list, null);
		assertEquals(LISTED, names(adapter));

		StringBuilder headers = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, list);
			assertEquals(LISTED.get(i), ((TextView)row.findViewById(R.id.contact_cell_titleText)).getText().toString());
			if (row.findViewById(R.id.contact_cell_headerView).getVisibility() == View.VISIBLE)
				headers.append(((TextView)row.findViewById(R.id.contact_cell_headerText)).getText());
		}
		// There is no C because Carl Cole is unlisted, and Émile Roy falls under E.
		assertEquals("ABDEFGHIJ", headers.toString());

		// the index bar: a finger on "G" brings Gia Gray to the top
		View letterG = ((View)picker.findViewById(R.id.ContactsPopupIndexBar)).findViewWithTag("G");
		tap(picker, letterG);
		// Gia Gray is at position 11, after two A, two B, two D, three E and two F names.
		assertEquals(LISTED.indexOf("Gia Gray"), list.getFirstVisiblePosition());

		// the bar wraps its content and the info pane starts under it
		View bar = picker.findViewById(R.id.popup_navigation_bar), info = picker.findViewById(R.id.contact_info);
		assertTrue(bar.getHeight() > 0 && bar.getHeight() < info.getBottom());
		assertEquals(bar.getHeight(), info.getTop());

		// search: the first tap enters search mode, typing filters by the start of a name's words
		EditText search = picker.findViewById(R.id.ContactsPopupSearchBox);
		tap(picker, search);
		View cancel = picker.findViewById(R.id.search_cancel_button);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals("the search box and Cancel start at the bar's bottom, not under it", bar.getBottom(), info.getTop());
		search.setText("bo");
		// Passing the previous adapter makes awaitList wait for the filtered one instead of
		// returning the old list at once.
		adapter = awaitList(list, adapter);
		// Only these two names have a word starting with "bo", matched without regard to case.
		assertEquals(Arrays.asList("Bea Bond", "Bob Brown"), names(adapter));

		cancel.performClick();
		adapter = awaitList(list, adapter);
		assertEquals(LISTED, names(adapter));
		assertEquals(View.GONE, cancel.getVisibility());
	}

	/**
	 * xhdpi gives a density of 2, which is why pixel sizes are twice the points, and native
	 * graphics mode uses real text drawing and measuring.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theIndexBarShrinksItsLettersToFitAndHidesSomeAtTheSmallestSize() throws Exception
	{
		Activity picker = Robolectric.buildActivity(ContactSelectorActivity.class).setup().get();
		awaitList(picker.findViewById(R.id.ContactsPopupContactsList), null);
		ViewGroup index = picker.findViewById(R.id.ContactsPopupIndexBar);
		float size = ((TextView)index.getChildAt(0)).getTextSize(); // in pixels, twice the points here

		// nine letters in 180 pixels: each shrinks to fit 20
		index.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
		// Child 1 is read after measuring, as the fitted size that every letter must then share.
		float fitted = ((TextView)index.getChildAt(1)).getTextSize();
		// Staying above 15 shows that 180 pixels does not reach the smallest size that the
		// 90-pixel case hits.
		assertTrue(fitted + " < " + size, fitted < size && fitted > 15);
		for (int i = 0; i < index.getChildCount(); i++)
			assertEquals(fitted, ((TextView)index.getChildAt(i)).getTextSize(), 0);

		// in 90 pixels the letters reach the smallest size and some are hidden
		index.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
		// With 10 pixels for each of nine letters, child 0 is among the hidden ones, and every
		// letter, shown or hidden, sits at 15 pixels.
		assertEquals(View.GONE, index.getChildAt(0).getVisibility());
		for (int i = 0; i < index.getChildCount(); i++)
			assertEquals(15, ((TextView)index.getChildAt(i)).getTextSize(), 0);
	}

	@Test
	public void contactChosenFromTheDialPadLandsInThePad() throws Exception
	{
		// Gives every data source of the shadow player 150 ms of media with no preparation delay,
		// so the dial screen's player knows whatever it loads.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
		Activity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		dial.findViewById(R.id.DialPopupContactButton).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(dial).getNextStartedActivityForResult();
		assertEquals(ContactSelectorActivity.class.getName(), toPicker.intent.getComponent().getClassName());

		Activity picker = Robolectric.buildActivity(ContactSelectorActivity.class, toPicker.intent).setup().get();
		ListView list = picker.findViewById(R.id.ContactsPopupContactsList);
		awaitList(list, null);
		// row() scrolls the position into view first, so the tap lands on Bob Brown's visible row.
		tap(picker, row(list, LISTED.indexOf("Bob Brown")));
		ShadowActivity.IntentForResult toDetails = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(String.valueOf(m_Bob), toDetails.intent.getStringExtra(ContactDetailActivity.EXTRAS_CONTACT_ID));

		Activity details = Robolectric.buildActivity(ContactDetailActivity.class, toDetails.intent).setup().get();
		ListView numbers = details.findViewById(R.id.ContactDetailPopupInfoList);
		idle();
		tap(details, row(numbers, 1)); // the work number "+1 613 555 0100"
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		Intent chosen = shadowOf(details).getResultIntent();
		// "+1 613 555 0100" comes back as 16135550100 with no 011 in front, unlike the +44 number
		// in the detail test.
		assertEquals("16135550100", ((PhoneNumber)chosen.getSerializableExtra("PHONE_NUMBER")).getInnerId());

		shadowOf(picker).receiveResult(toDetails.intent, Activity.RESULT_OK, chosen);
		// On RESULT_OK from the details screen, the picker finishes with RESULT_OK as well, and
		// its result intent is handed on to the dial screen.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		shadowOf(dial).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TextView pad = dial.findViewById(R.id.dial_pad_phone_number_text);
		// Only the digits are compared, so any formatting the pad adds does not matter.
		assertEquals("16135550100", pad.getText().toString().replaceAll("[^0-9]", ""));
	}
}
