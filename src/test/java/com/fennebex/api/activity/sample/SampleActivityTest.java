/*
 * Builds the sample launcher activity, clicks each of its four buttons, and checks the screen each
 * button starts and the extras it carries. Both dial buttons open DialActivity, and only the
 * second sets SHOW_BACK_BUTTON to true. Both call buttons open CallActivity with the same number,
 * and only the second adds a CALL_DISPLAY name.
 */
package com.fennebex.api.activity.sample;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennebex.api.R;
import com.fennebex.api.activity.call.CallActivity;
import com.fennebex.api.activity.dial.DialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest
{
	@Test
	public void eachButtonStartsItsScreenWithItsExtras()
	{
		SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();

		Intent dial = click(activity, R.id.sample_dialpad_button);
		assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
		assertFalse(dial.hasExtra(DialActivity.OPTIONAL_EXTRA_SHOW_BACK_BUTTON));

		Intent dialWithBack = click(activity, R.id.sample_dialpad_withback_button);
		assertEquals(DialActivity.class.getName(), dialWithBack.getComponent().getClassName());
		assertTrue(dialWithBack.getBooleanExtra(DialActivity.OPTIONAL_EXTRA_SHOW_BACK_BUTTON, false));

		Intent call = click(activity, R.id.sample_call_button);
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("5555550100", call.getStringExtra("PHONE_NUMBER"));
		assertFalse(call.hasExtra("CALL_DISPLAY"));

		Intent callWithName = click(activity, R.id.sample_call_with_call_display_button);
		assertEquals(CallActivity.class.getName(), callWithName.getComponent().getClassName());
		assertEquals("5555550100", callWithName.getStringExtra("PHONE_NUMBER"));
		assertEquals("Sample Caller", callWithName.getStringExtra("CALL_DISPLAY"));
	}

	private static Intent click(SampleActivity _activity, int _id)
	{
		// Requires the view to have a click listener, then takes the intent it started;
		// getNextStartedActivity removes that intent from the shadow's queue, so each click reads
		// its own intent.
		assertTrue(_activity.findViewById(_id).performClick());
		return shadowOf(_activity).getNextStartedActivity();
	}
}
