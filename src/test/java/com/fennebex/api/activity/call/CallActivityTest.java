/*
 * Robolectric tests that start CallActivity by intent and drive whole calls against a loopback far
 * end (FarEnd) run from a scenario file and a password. The test thread sleeps in real time and
 * advances the paused main looper in step, while the SIP and RTP threads work, then checks views,
 * AudioManager state, dialogs and the far end's message log. The shadow microphone feeds a 1 kHz
 * sine and the shadow AudioTrack records the RMS of every played frame, so loud frames show the
 * far end echoed the tone and silent ones show mute or hold. The last two tests check CallCache,
 * SipState serialization and the proximity sensor directly, without a call.
 */
package com.fennebex.api.activity.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.definitions.EAudioResetReason;
import com.fennebex.definitions.EFreePhoneProximitySensorState;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.proximity.ProximitySensorServices;
import com.fennebex.sip.SipState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Calls from CallActivity against sipp on loopback (stubs/sipp/), through SipService, SipAdapter and pjsua. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest
{
	/**
	 * Filled from the audio thread and read by waitUntil on the test thread, so a copy-on-write
	 * list is used.
	 */
	private final List<Double> m_Played = new CopyOnWriteArrayList<Double>(); // RMS of each frame played
	private final ShadowAudioTrack.OnAudioDataWrittenListener m_Listener = (_track, _data, _format) -> m_Played.add(rms(_data));
	private FarEnd m_FarEnd;
	private ActivityController<CallActivity> m_Controller;
	private CallActivity m_Activity;
	private AudioManager m_AudioManager;

	@Before
	public void setUp()
	{
		// the device's part: key tone files, a 1 kHz tone on the microphone, what the earpiece plays
		ShadowMediaPlayer.setMediaInfoProvider(_source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Phase lives in an array so the lambda can advance it, continuing the sine from one read
		// to the next.
		final int[] phase = { 0 };
		ShadowAudioRecord.setSourceProvider(_record -> new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray(byte[] _buffer, int _offset, int _size, boolean _blocking)
			{
				for (int i = 0; i + 1 < _size; i += 2, phase[0]++)
				{
					// Sample n of a 1 kHz sine at 8 kHz, amplitude 8000, eight samples per cycle;
					// its RMS is about 8000/√2 ≈ 5657, above the loud threshold of 3000.
					short sample = (short) (8000 * Math.sin(2 * Math.PI * 1000 * phase[0] / 8000.0));
					// Little-endian 16-bit PCM, low byte first; the i + 1 < _size guard leaves an
					// odd last byte unwritten.
					_buffer[_offset + i] = (byte) sample;
					_buffer[_offset + i + 1] = (byte) (sample >> 8);
				}
				return _size;
			}
		});
		// Removed in tearDown, since the shadow keeps listeners across tests and a stale one would
		// keep filling an old list.
		ShadowAudioTrack.addAudioDataListener(m_Listener);
		m_AudioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() throws Exception
	{
		// The activity is taken down before the far end is stopped.
		if (m_Controller != null)
			m_Controller.pause().stop().destroy();
		ShadowAudioTrack.removeAudioDataListener(m_Listener);
		if (m_FarEnd != null)
			m_FarEnd.stop();
	}

	private void call(String _number, String _display)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
		// A null number or display leaves that extra out, as the anonymous-call test needs.
		if (_number != null)
			intent.putExtra(CallActivity.EXTRA_PHONE_NUMBER, _number);
		if (_display != null)
			intent.putExtra(CallActivity.OPTIONAL_EXTRAS_CALL_DISPLAY, _display);
		// setup() brings the activity to resumed and visible before returning.
		m_Controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
		m_Activity = m_Controller.get();
	}

	/** Runs the main looper (in step with real time) while the SIP and RTP threads work. */
	private static void waitUntil(String _what, BooleanSupplier _condition) throws Exception
	{
		// Ten-second limit; each round sleeps 50 ms of real time, then advances the main looper by
		// the same 50 ms so posted events and delayed UI work run.
		long end = System.currentTimeMillis() + 10000;
		while (!_condition.getAsBoolean())
		{
			assertTrue("timed out waiting: " + _what, System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private boolean logHas(String _text)
	{
		try
		{
			// A failure reading the log becomes unchecked so the helper fits BooleanSupplier
			// lambdas.
			return m_FarEnd.log().contains(_text);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private View view(int _id)
	{
		return m_Activity.findViewById(_id);
	}

	private String text(int _id)
	{
		return ((TextView) view(_id)).getText().toString();
	}

	private void click(int _id) throws Exception
	{
		assertTrue(view(_id).performClick());
		waitUntil("click", () -> true);
	}

	private void connect(String _number, String _display) throws Exception
	{
		// A fresh far end per test, answering from far_end.xml with the account's own password,
		// which the wrong-password test alters.
		m_FarEnd = new FarEnd("far_end.xml", FarEnd.ACCOUNT.getPassword());
		call(_number, _display);
		// The mute button turning enabled is taken as the sign the call connected.
		waitUntil("connected", () -> view(R.id.call_control_mute_button).isEnabled());
	}

	/** Whether the last frames played are loud (the tone came back) or silent. */
	private boolean lastPlayed(boolean _loud)
	{
		// Needs at least ten frames; loud means each of the last ten has RMS 3000 or more, silent
		// means each has 100 or less.
		int n = m_Played.size();
		if (n < 10)
			return false;
		for (double rms : m_Played.subList(n - 10, n))
			if (_loud ? rms < 3000 : rms > 100)
				return false;
		return true;
	}

	private static double rms(byte[] _pcm)
	{
		double sum = 0;
		for (int i = 0; i + 1 < _pcm.length; i += 2)
		{
			// The low byte is masked to unsigned and the high byte sign-extended by the shift,
			// e.g. bytes 0x40 and 0x1F give 8000.
			short sample = (short) ((_pcm[i] & 0xFF) | (_pcm[i + 1] << 8));
			sum += sample * (double) sample;
		}
		// Divides by at least 1, so an empty or one-byte frame gives 0 rather than NaN.
		return Math.sqrt(sum / Math.max(1, _pcm.length / 2));
	}

	private String dialogMessage()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** OK on the dialog closes the screen. */
	private void pressOk()
	{
		// The OK of these dialogs is the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_Activity.isFinishing());
	}

	@Test
	public void aCallConnectsSendsDigitsEchoesTheMicrophoneAndEndsWithBye() throws Exception
	{
		connect("5555550100", "Sample Caller");
		assertEquals("Sample Caller", text(R.id.IncallInfoPanelCall0Name));
		// The display name went out in the INVITE's To header.
		assertTrue(logHas("To: \"Sample Caller\" <sip:5555550100@127.0.0.1>"));
		// The time must read 00:02 to 00:59, so at least two seconds have run.
		waitUntil("the time runs", () -> text(R.id.IncallInfoPanelCall0Time).matches("00:(0[2-9]|[1-5][0-9])"));
		// Set by the call audio start once media turned active.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, m_AudioManager.getMode());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(m_AudioManager).getLastAudioFocusRequest().durationHint);

		// the tone on the microphone goes to the far end and comes back on the voice call stream
		waitUntil("the echo", () -> lastPlayed(true));

		click(R.id.call_control_dial_button);
		click(R.id.IncallPopupDialNumberFive);
		click(R.id.IncallPopupDialNumberStar);
		assertEquals(View.VISIBLE, view(R.id.call_dialpad).getVisibility());
		// The pad shows the pressed digits in order.
		assertEquals("5*", text(R.id.IncallPopupDialPopupText));
		View field = view(R.id.call_dialpad_text);
		// The field got its full measured width when laid out.
		assertEquals("the number's field spans the pad", field.getWidth(), field.getMeasuredWidth());
		// Each key goes out as its own INFO with its Signal line.
		waitUntil("DTMF by INFO", () -> logHas("Signal=5") && logHas("Signal=*"));
		click(R.id.InCallPopupDialPopupTextClear);
		assertEquals("", text(R.id.IncallPopupDialPopupText));

		click(R.id.in_call_end_button);
		waitUntil("the screen closes", () -> m_Activity.isFinishing());
		waitUntil("BYE", () -> logHas("BYE sip:"));
		// Ending tore the audio down: normal mode again and focus abandoned.
		assertEquals(AudioManager.MODE_NORMAL, m_AudioManager.getMode());
		assertNotNull(shadowOf(m_AudioManager).getLastAbandonedAudioFocusListener());
		// A call ended from this side shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void muteHoldAndSpeakerReachTheFarEndAndTheRoute() throws Exception
	{
		connect("5555550100", null);
		waitUntil("the echo", () -> lastPlayed(true));

		click(R.id.call_control_mute_button);
		waitUntil("muted", () -> view(R.id.call_control_mute_button).isSelected());
		// Muting zeroes the microphone level, so the far end echoes silence.
		waitUntil("silence comes back", () -> lastPlayed(false));
		click(R.id.call_control_mute_button);
		waitUntil("unmuted, the tone comes back", () -> !view(R.id.call_control_mute_button).isSelected() && lastPlayed(true));

		click(R.id.call_control_hold_button);
		waitUntil("on hold", () -> view(R.id.call_control_hold_button).isSelected());
		// Hold went out as a re-INVITE whose SDP is send-only.
		assertTrue(logHas("a=sendonly"));
		assertEquals(m_Activity.getString(R.string.in_call_hold_button_text), text(R.id.IncallInfoPanelCall0Time));
		int played = m_Played.size();
		Thread.sleep(300);
		// While held, fewer than 3 frames play in 300 ms.
		assertTrue(m_Played.size() - played < 3);
		click(R.id.call_control_hold_button);
		waitUntil("off hold", () -> !view(R.id.call_control_hold_button).isSelected() && lastPlayed(true));

		click(R.id.call_control_speaker_button);
		waitUntil("speaker", () -> view(R.id.call_control_speaker_button).isSelected());
		// The speaker route reached the AudioManager.
		assertTrue(m_AudioManager.isSpeakerphoneOn());
		click(R.id.call_control_speaker_button);
		waitUntil("earpiece", () -> !view(R.id.call_control_speaker_button).isSelected());
		assertFalse(m_AudioManager.isSpeakerphoneOn());
	}

	@Test
	public void extrasAfterACommaAreDialledOnceConnected() throws Exception
	{
		// The digits after the comma are sent as DTMF once connected and shown in the pad.
		connect("5555550100,*9", null);
		waitUntil("the extras as DTMF", () -> logHas("Signal=*") && logHas("Signal=9"));
		assertEquals("*9", text(R.id.IncallPopupDialPopupText));
	}

	@Test
	public void hangingUpBeforeTheAnswerCancels() throws Exception
	{
		m_FarEnd = new FarEnd("far_end.xml", FarEnd.ACCOUNT.getPassword());
		call("5555550100", null);
		// Ending before the answer sends CANCEL; the far end answers 487 and no BYE follows.
		click(R.id.in_call_end_button);
		waitUntil("the screen closes", () -> m_Activity.isFinishing());
		assertTrue(logHas("CANCEL sip:5555550100@127.0.0.1"));
		assertTrue(logHas("SIP/2.0 487"));
		assertFalse(logHas("BYE "));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aBusyFarEndEndsInTheBusyDialog() throws Exception
	{
		m_FarEnd = new FarEnd("busy.xml", FarEnd.ACCOUNT.getPassword());
		call("5555550100", null);
		// A 486 answer ends the call as BUSY, shown in the busy dialog.
		waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(m_Activity.getString(R.string.status_busy), dialogMessage());
		assertTrue(logHas("SIP/2.0 486 Busy Here"));
	}

	@Test
	public void aWrongPasswordEndsInTheNoSipDialogWithoutACall() throws Exception
	{
		// The far end refuses the REGISTER with 403, so sipRegister fails and no INVITE is ever
		// sent.
		m_FarEnd = new FarEnd("far_end.xml", "not-" + FarEnd.ACCOUNT.getPassword());
		call("5555550100", null);
		// Read right after call(), with no looper run, so the dialog is already up when setup
		// returns.
		assertEquals(m_Activity.getString(R.string.in_call_no_sip_dialog_body), dialogMessage());
		assertTrue(logHas("SIP/2.0 403 Forbidden"));
		assertFalse(logHas("INVITE sip:"));
		pressOk();
	}

	@Test
	public void anonymousAndEmergencyNumbersAreRefusedWithoutSip() throws Exception
	{
		// Binds the far end's port itself, so any SIP datagram sent lands here; the 300 ms timeout
		// proves none came.
		try (DatagramSocket farEnd = new DatagramSocket(FarEnd.PORT, InetAddress.getByName("127.0.0.1")))
		{
			farEnd.setSoTimeout(300);
			call(null, null);
			assertEquals(m_Activity.getString(R.string.error_anonymous_call_back), dialogMessage());
			pressOk();
			// The first screen goes away before the second call, so only one activity runs.
			m_Controller.pause().stop().destroy();

			call("911", null);
			assertEquals(m_Activity.getString(R.string.message_emergency_calling_not_supported), dialogMessage());
			try
			{
				farEnd.receive(new DatagramPacket(new byte[2048], 2048));
				fail("SIP was sent");
			}
			catch (SocketTimeoutException expected)
			{
			}
		}
	}

	@Test
	public void aBluetoothHeadsetOffersTheAudioSourceMenuAndTakesTheCallOnSco() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		// The headset is connected before the call starts.
		headset(true);
		connect("5555550100", null);
		// With a headset, the speaker button becomes the audio source menu.
		assertEquals(m_Activity.getString(R.string.title_audio_source), view(R.id.call_control_speaker_button).getContentDescription());
		waitUntil("the audio source menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Three routes, Bluetooth last and already checked.
		assertEquals(3, menu.getListView().getCount());
		assertEquals(m_Activity.getString(R.string.title_bluetooth), menu.getListView().getItemAtPosition(2));
		assertEquals(2, menu.getListView().getCheckedItemPosition());

		// the headset's SCO link comes up: the call audio goes to it
		application.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		// The SCO broadcast moves the route to SCO with the speaker off, and the echo plays on it.
		waitUntil("SCO routing", () -> m_AudioManager.isBluetoothScoOn());
		assertFalse(m_AudioManager.isSpeakerphoneOn());
		waitUntil("the echo on the headset", () -> lastPlayed(true));
	}

	/** The device's part: Bluetooth on, SCO off call, the headset profile and a headset (_connected or not yet). */
	private BluetoothDevice headset(boolean _connected)
	{
		// Both permissions are granted so the Bluetooth calls are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		// BluetoothClass has no public constructor, so one is read back from a parcel holding the
		// class value.
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
		parcel.setDataPosition(0);
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		// Without _connected the headset is known but not connected, so a test can connect it
		// later by broadcast.
		if (_connected)
			shadowOf(headset).addConnectedDevice(device);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		// Lets SCO be started outside a telephony call.
		shadowOf(m_AudioManager).setIsBluetoothScoAvailableOffCall(true);
		return device;
	}

	@Test
	public void aHeadsetJoiningAndLeavingIsToastedAndTheEndCallKeyHangsUp() throws Exception
	{
		BluetoothDevice device = headset(false);
		connect("5555550100", null);
		// No toast appears before the connection broadcasts.
		assertEquals(0, ShadowToast.shownToastCount());
		Intent change = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		// Two CONNECTED broadcasts, then one DISCONNECTED; each wait checks only the latest
		// toast's text.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(change).putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(change).putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED));
		waitUntil("the connected toast", () -> m_Activity.getString(R.string.bluetooth_connected).equals(ShadowToast.getTextOfLatestToast()));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(change).putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED));
		waitUntil("the disconnected toast", () -> m_Activity.getString(R.string.bluetooth_disconnected).equals(ShadowToast.getTextOfLatestToast()));

		// The end-call key hangs up like the end button.
		press(KeyEvent.KEYCODE_ENDCALL, false);
		waitUntil("the screen closes", () -> m_Activity.isFinishing());
		waitUntil("BYE", () -> logHas("BYE sip:"));
	}

	/** A key as the system hands it over: down, (held: a repeat flagged as long press), up. */
	private void press(int _keyCode, boolean _long) throws Exception
	{
		long t = SystemClock.uptimeMillis();
		// Down and up share down time t; the up comes 600 ms later.
		KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, _keyCode, 0);
		m_Activity.dispatchKeyEvent(down);
		if (_long)
			m_Activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, t + 500, 1, KeyEvent.FLAG_LONG_PRESS));
		m_Activity.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_UP, _keyCode, 0));
		waitUntil("the key", () -> true);
	}

	@Test
	public void volumeKeysSetTheCallVolumeBackIsSwallowedAndTheHeadsetKeyMutesOrHangsUp() throws Exception
	{
		connect("5555550100", null);
		// Volume starts at 3 so one step either way shows: up gives 4, down 3 again.
		m_AudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		press(KeyEvent.KEYCODE_VOLUME_UP, false);
		assertEquals(4, m_AudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		press(KeyEvent.KEYCODE_VOLUME_DOWN, false);
		assertEquals(3, m_AudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// Back is swallowed during a call, so the screen stays.
		press(KeyEvent.KEYCODE_BACK, false);
		assertFalse(m_Activity.isFinishing());

		// A short headset press toggles mute; a long one hangs up.
		press(KeyEvent.KEYCODE_HEADSETHOOK, false);
		waitUntil("muted", () -> view(R.id.call_control_mute_button).isSelected());
		press(KeyEvent.KEYCODE_HEADSETHOOK, true);
		waitUntil("the screen closes", () -> m_Activity.isFinishing());
		waitUntil("BYE", () -> logHas("BYE sip:"));
	}

	@Test
	public void theShownCallLeavesByAnEqualIdAndSipStateSerializesWithItsCalls() throws Exception
	{
		CallCache cache = new CallCache();
		cache.loadActiveCall(RuntimeEnvironment.getApplication(), new CallId(7), new PhoneNumber("5555550100"), "Sample Caller");
		// Removal matches by an equal CallId, not the same object, so a new CallId(7) clears the
		// active call.
		cache.removeActiveCall(new CallId(7));
		assertNull(cache.getActiveInCallState());

		SipState state = new SipState();
		state.addCall(new CallId(7), "Sample Caller", new PhoneNumber("5555550100"));
		state.setAudioResetReason(EAudioResetReason.Undefined);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A Java serialization round trip keeps the calls, so the name comes back by id 7.
		new ObjectOutputStream(bytes).writeObject(state);
		SipState read = (SipState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Sample Caller", read.getCallerOrCalleePhoneName(new CallId(7)));
	}

	@Test
	public void theProximitySensorBlanksTheScreen() throws Exception
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensorManager).addSensor(proximity);
		connect("5555550100", null);
		assertNotEquals(View.VISIBLE, view(R.id.in_call_screenlock).getVisibility());

		// A reading of 0 is near, so the screen lock overlay shows.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		waitUntil("blanked", () -> view(R.id.in_call_screenlock).getVisibility() == View.VISIBLE);

		// turned while blanked: the call area and the blank fit the turned screen
		RuntimeEnvironment.setQualifiers("+land");
		// Turned to landscape while blanked; frame, call layout and overlay must share the new
		// height.
		m_Controller.configurationChange(m_Activity.getResources().getConfiguration());
		View frame = view(R.id.framelayoutForCall);
		waitUntil("laid out turned", () -> frame.getHeight() < frame.getWidth());
		assertEquals(frame.getHeight(), view(R.id.active_call_layout).getHeight());
		assertEquals(frame.getHeight(), view(R.id.in_call_screenlock).getHeight());
		// A reading of 5 is far, so the overlay goes GONE.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
		waitUntil("shown again", () -> view(R.id.in_call_screenlock).getVisibility() == View.GONE);
	}

	@Test
	public void aResetSensorStaysOutsideUntilItReadsAgain()
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensorManager).addSensor(proximity);
		ProximitySensorServices sensor = new ProximitySensorServices(RuntimeEnvironment.getApplication());
		List<EFreePhoneProximitySensorState> changes = new ArrayList<EFreePhoneProximitySensorState>();
		sensor.setProximitySensorStateChangedEventHandler((_old, _new) -> changes.add(_new));
		sensor.start();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		// Reset moves the state to OUTSIDE and reports that change, so the handler sees INSIDE
		// then OUTSIDE.
		sensor.reset();

		assertEquals(EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY, sensor.getProximitySensorState());
		assertEquals(Arrays.asList(EFreePhoneProximitySensorState.INSIDE_PROXIMITY, EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY), changes);
	}
}
