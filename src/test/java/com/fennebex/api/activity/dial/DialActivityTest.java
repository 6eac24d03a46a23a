/*
 * Drives the dial pad activity under Robolectric by clicking its views and dispatching key events,
 * then checks the number shown, the intents it starts, its menus, key labels, layout and tone
 * players. setUp installs the fake media behaviour and starts recording players before the
 * activity is built, so the tone test can match players to assets. Each test then works on the
 * activity it built. The helpers press, key and choose wrap clicks, key-down events and the cut,
 * copy and paste menu, and shown reads the displayed number.
 */
package com.fennebex.api.activity.dial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.activity.call.CallActivity;
import com.fennebex.api.activity.contact.ContactSelectorActivity;
import com.fennebex.id.PhoneNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest
{
	/**
	 * Filled by the create listener set in setUp; copy-on-write iterators work on a snapshot, so
	 * loops over it do not throw if a player is added meanwhile.
	 */
	private final List<ShadowMediaPlayer> m_Players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
	private ActivityController<DialActivity> m_Controller;
	private DialActivity m_Activity;

	@Before
	public void setUp()
	{
		// the device's part: the tone files play for 150 ms; each player is named by its asset's offset
		ShadowMediaPlayer.setMediaInfoProvider(_source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Maps each asset file descriptor to a data source named by its start offset, so the tone
		// test can rebuild the name of the source for 5.mp3 from the offset openFd reports.
		DataSource.setFileDescriptorTransform((_fd, _offset) -> "asset@" + _offset);
		// Set before the activity is built, so players created during its setup are recorded too.
		ShadowMediaPlayer.setCreateListener((_player, _shadow) -> m_Players.add(_shadow));
		// setup takes the activity through create, start and resume until its views are shown.
		m_Controller = Robolectric.buildActivity(DialActivity.class).setup();
		m_Activity = m_Controller.get();
	}

	private String shown()
	{
		return ((TextView) m_Activity.findViewById(R.id.dial_pad_phone_number_text)).getText().toString();
	}

	private void press(int... _ids)
	{
		// performClick returns true only when a click listener ran, so each id must have one; ids
		// are clicked in the order given.
		for (int id : _ids)
			assertTrue(m_Activity.findViewById(id).performClick());
	}

	private void key(int _keyCode)
	{
		// Sends only the down half of a key press; the digit checks rely on the pad acting on
		// key-down alone.
		m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, _keyCode));
	}

	@Test
	public void keysAndHardwareKeysFillTheFormattedNumber()
	{
		press(R.id.DialPopupDialNumberFive, R.id.DialPopupDialNumberFive, R.id.DialPopupDialNumberFive);
		key(KeyEvent.KEYCODE_0);
		key(KeyEvent.KEYCODE_1);
		key(KeyEvent.KEYCODE_0);
		key(KeyEvent.KEYCODE_0);
		// Three pad digits then four hardware digits make seven digits, shown with a hyphen after
		// the third: 5550100 as 555-0100.
		assertEquals("555-0100", shown());

		// Clears the number so the next check starts from empty; star, digits and pound are then
		// shown as typed, with no hyphen.
		m_Activity.findViewById(R.id.DialPopupEraseButton).performLongClick();
		press(R.id.DialPopupDialNumberStar, R.id.DialPopupDialNumberSix, R.id.DialPopupDialNumberNine);
		key(KeyEvent.KEYCODE_POUND);
		assertEquals("*69#", shown());
	}

	@Test
	public void eraseTapRemovesTheLastCharacterAndLongPressEverything()
	{
		press(R.id.DialPopupDialNumberOne, R.id.DialPopupDialNumberTwo, R.id.DialPopupDialNumberThree);
		// One tap on erase and one DEL key each drop only the last character: 123, then 12, then
		// 1.
		press(R.id.DialPopupEraseButton);
		assertEquals("12", shown());
		key(KeyEvent.KEYCODE_DEL);
		assertEquals("1", shown());

		press(R.id.DialPopupDialNumberTwo);
		// The long press is consumed, so it returns true, and it empties the whole number.
		assertTrue(m_Activity.findViewById(R.id.DialPopupEraseButton).performLongClick());
		assertEquals("", shown());
	}

	@Test
	public void plusComesFromAKeyZeroLongPressAndFromThePlusKey()
	{
		// Long-pressing 0 is consumed and puts + instead of 0; long-pressing 1 is not handled, so
		// performLongClick returns false.
		assertTrue(m_Activity.findViewById(R.id.DialPopupDialNumberZero).performLongClick());
		assertEquals("+", shown());
		assertFalse(m_Activity.findViewById(R.id.DialPopupDialNumberOne).performLongClick());

		// The PLUS key appends a second + even though one is already there.
		key(KeyEvent.KEYCODE_PLUS);
		assertEquals("++", shown());
	}

	@Test
	@Config(qualifiers = "land")
	public void keyOneHasTheSameLandscapeLabelWidthAsTheOtherKeys()
	{
		// In landscape every key label has six characters: the digit, a space, its letters and a
		// space, and key 1, which has no letters, is padded with spaces to match.
		CharSequence one = ((TextView) m_Activity.findViewById(R.id.DialPopupDialNumberOne)).getText();
		CharSequence two = ((TextView) m_Activity.findViewById(R.id.DialPopupDialNumberTwo)).getText();
		assertEquals("2 abc ", two.toString());
		assertEquals("1     ", one.toString());
	}

	@Test
	public void pasteTurnsLettersIntoDigits()
	{
		ClipboardManager clipboard = (ClipboardManager) m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("1-800-FLOWERS");

		// A long press on the info view opens a list dialog; with an empty number and text on the
		// clipboard only one item, the paste item, is offered.
		assertTrue(m_Activity.findViewById(R.id.dial_pad_info).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);

		// Pasting maps each letter to the phone keypad digit that carries it, F to 3, L to 5 and
		// so on, so FLOWERS becomes 3569377 and the number is shown as 1-800-356-9377.
		assertEquals("1-800-356-9377", shown());
	}

	@Test
	public void callButtonStartsTheCallWithTheConvertedNumber()
	{
		ShadowActivity shadow = shadowOf(m_Activity);
		// With no number the call button starts nothing.
		press(R.id.DialPopupCallView);
		assertNull(shadow.getNextStartedActivity());

		// The long-pressed + and 442 reach the call screen as 011442, because the plus goes out as
		// 011.
		m_Activity.findViewById(R.id.DialPopupDialNumberZero).performLongClick();
		press(R.id.DialPopupDialNumberFour, R.id.DialPopupDialNumberFour, R.id.DialPopupDialNumberTwo);
		press(R.id.DialPopupCallView);

		Intent call = shadow.getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("011442", call.getStringExtra("PHONE_NUMBER"));
		// After the call starts, the pad is emptied and the contacts button is disabled.
		assertEquals("", shown());
		assertFalse(m_Activity.findViewById(R.id.DialPopupContactButton).isEnabled());
	}

	@Test
	public void contactsButtonAsksThePickerAndTheNumberChosenFillsThePad()
	{
		// The contacts button starts the selector for a result with the LAUNCH_FROM_DIAL extra;
		// the PhoneNumber returned under PHONE_NUMBER is shown formatted, 6135550100 as
		// 613-555-0100.
		press(R.id.DialPopupContactButton);

		ShadowActivity.IntentForResult request = shadowOf(m_Activity).getNextStartedActivityForResult();
		assertEquals(ContactSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("LAUNCH_FROM_DIAL", request.intent.getStringExtra("LAUNCH_FROM_DIAL"));
		shadowOf(m_Activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("PHONE_NUMBER", new PhoneNumber("6135550100")));

		assertEquals("613-555-0100", shown());
	}

	@Test
	public void aKeyPlaysItsToneThroughButtonFeedback() throws Exception
	{
		// The data-source name that the transform in setUp gives the asset 5.mp3.
		String five = "asset@" + m_Activity.getAssets().openFd("5.mp3").getStartOffset();
		// Waits up to 200 rounds of 10 ms, idling the main looper each time, for twelve players to
		// reach PREPARED; the assertion below fails if fewer do.
		for (int i = 0; i < 200 && prepared() < 12; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(12, prepared());

		press(R.id.DialPopupDialNumberFive);

		// After pressing 5, exactly the player whose source is 5.mp3 is STARTED, and every other
		// player is not.
		for (ShadowMediaPlayer player : m_Players)
			assertEquals(player.getDataSource().equals(DataSource.toDataSource(five)),
					player.getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void callKeyAndHeadsetTapStartTheCallButALongHeadsetPressDoesNot()
	{
		ShadowActivity shadow = shadowOf(m_Activity);
		key(KeyEvent.KEYCODE_PLUS);
		key(KeyEvent.KEYCODE_4);
		// With key-down events alone, + and 4 build the number and CALL starts the call with 0114.
		key(KeyEvent.KEYCODE_CALL);
		Intent call = shadow.getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("0114", call.getStringExtra("PHONE_NUMBER"));

		key(KeyEvent.KEYCODE_7);
		// A held headset hook (down, a repeat at 500 ms flagged as a long press, then up) starts
		// no call; a plain down and up afterwards calls the 7 that is still shown.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		m_Activity.dispatchKeyEvent(down);
		m_Activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
		m_Activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		assertNull(shadow.getNextStartedActivity());

		m_Activity.dispatchKeyEvent(down);
		m_Activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		assertEquals("7", shadow.getNextStartedActivity().getStringExtra("PHONE_NUMBER"));
	}

	@Test
	public void aBackButtonOnlyWithShowBackButtonAndItClosesThePad()
	{
		// Without the SHOW_BACK_BUTTON extra the left button of the nav bar is not visible.
		assertNotEquals(View.VISIBLE, m_Activity.findViewById(R.id.nav_bar_left_button).getVisibility());

		// Built from an intent with SHOW_BACK_BUTTON true; clicking its back button finishes that
		// activity.
		DialActivity withBack = Robolectric.buildActivity(DialActivity.class,
				new Intent().putExtra("SHOW_BACK_BUTTON", true)).setup().get();
		View back = withBack.findViewById(R.id.nav_bar_left_button);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertTrue(back.performClick());
		assertTrue(withBack.isFinishing());
	}

	@Test
	public void longPressOnTheNumberCutsOrCopiesIt()
	{
		ClipboardManager clipboard = (ClipboardManager) m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
		press(R.id.DialPopupDialNumberFive, R.id.DialPopupDialNumberFive, R.id.DialPopupDialNumberFive);
		press(R.id.DialPopupDialNumberZero, R.id.DialPopupDialNumberOne, R.id.DialPopupDialNumberZero,
				R.id.DialPopupDialNumberZero);
		// With nothing yet on the clipboard the menu offers only Cut and Copy, and Cut moves the
		// formatted 555-0100 to the clipboard and clears the pad.
		choose("Cut", "Cut", "Copy");
		assertEquals("555-0100", clipboard.getText().toString());
		assertEquals("", shown());

		press(R.id.DialPopupDialNumberOne, R.id.DialPopupDialNumberTwo);
		// With text on the clipboard Paste is offered as well; Copy keeps the number shown and
		// replaces the clipboard text with 12.
		choose("Copy", "Cut", "Copy", "Paste");
		assertEquals("12", clipboard.getText().toString());
		assertEquals("12", shown());
	}

	/**
	 * Long-presses the info view, requires the menu items to equal _offered in the same order,
	 * then clicks the item whose text is _item.
	 */
	private void choose(String _item, String... _offered)
	{
		assertTrue(m_Activity.findViewById(R.id.dial_pad_info).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String[] items = new String[menu.getListView().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = menu.getListView().getItemAtPosition(i).toString();
		assertArrayEquals(_offered, items);
		shadowOf(menu).clickOnItem(java.util.Arrays.asList(items).indexOf(_item));
	}

	@Test
	public void rotationRebuildsTheKeyLabelsForLandscape()
	{
		TextView one = (TextView) m_Activity.findViewById(R.id.DialPopupDialNumberOne);
		// In portrait the label of key 1 is the digit, a line break and a space.
		assertEquals("1\n ", one.getText().toString());

		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange applies the landscape qualifiers; finding the same view object
		// afterwards shows the activity handled the change without being recreated and rebuilt the
		// label in place.
		m_Controller.configurationChange(m_Activity.getResources().getConfiguration());

		assertSame(one, m_Controller.get().findViewById(R.id.DialPopupDialNumberOne));
		assertEquals("1     ", one.getText().toString());
	}

	@Test
	public void aPadBuiltInCodeHasThreeColumnsAndFiveRows()
	{
		// The pad places each child by its id, not by the order it was added: 300 by 500 splits
		// into three columns and five rows of 100, so key three takes column 3 of row 1 and erase
		// takes column 3 of row 5.
		FrameLayoutForDialpad pad = new FrameLayoutForDialpad(m_Activity);
		View three = new View(m_Activity), erase = new View(m_Activity);
		three.setId(R.id.DialPopupDialNumberThree);
		erase.setId(R.id.DialPopupEraseButton);
		pad.addView(three);
		pad.addView(erase);
		pad.layout(0, 0, 300, 500);
		assertEquals(new Rect(200, 0, 300, 100), new Rect(three.getLeft(), three.getTop(), three.getRight(), three.getBottom()));
		assertEquals(new Rect(200, 400, 300, 500), new Rect(erase.getLeft(), erase.getTop(), erase.getRight(), erase.getBottom()));
	}

	private int prepared()
	{
		// Counts the recorded players now in PREPARED; players already started, or in any other
		// state, are not counted.
		int count = 0;
		for (ShadowMediaPlayer player : m_Players)
			if (player.getState() == ShadowMediaPlayer.State.PREPARED)
				count++;
		return count;
	}
}
