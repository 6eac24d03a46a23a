/*
 * Wraps the pjsua SIP library behind static methods: suaInit starts it once with a UDP transport,
 * sipRegister adds the account and blocks until the registrar answers, and the call, hold, mute,
 * DTMF and route methods act on a call by its library id. Each library callback reads the call
 * info on the library's thread, maps it to a definitions enum and posts the event to the main
 * thread, where the registered handlers run. Per-call caller data lives in the shared SipState,
 * and two id sets record local hang-ups and answered calls so the end reason can be chosen. Call
 * audio starts whenever media turns active and is torn down on destroy.
 */
package com.fennebex.sip;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.fennebex.audio.AudioFocus;
import com.fennebex.bluetooth.BluetoothServices;
import com.fennebex.definitions.EFreePhoneCallEndedReason;
import com.fennebex.definitions.EFreePhoneCallMediaMode;
import com.fennebex.definitions.EFreePhoneCallMediaMute;
import com.fennebex.definitions.EFreePhoneCallMediaState;
import com.fennebex.definitions.EFreePhoneCallState;
import com.fennebex.definitions.EFreePhoneHangupCallReason;
import com.fennebex.definitions.EFreePhoneStatus;
import com.fennebex.events.CallEndedEventHandler;
import com.fennebex.events.CallEventHandler;
import com.fennebex.events.CallMediaStateEventHandler;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.helper.OutputParameter;
import com.fennebex.id.AccountId;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.media.FennebexAudioConfig;
import com.fennebex.utils.ContextHelper;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_call_info;
import org.pjsip.pjsua.pjsua_callback;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives the pjsua SIP/media library for SipService: starts and stops it, registers the account,
 * places and ends calls, hold, mute, DTMF and the audio route. The library calls back on its own
 * threads; every event is handed to the handlers on the main thread.
 */
public class SipAdapter
{
	/** A REGISTER that gets no answer times out in the library after 32 s. */
	private static final int REGISTER_WAIT_SECONDS = 40;

	/**
	 * Read by the posted runnables when they run, so replacing or clearing a handler also affects
	 * events already posted but not yet run; a null handler drops the event.
	 */
	private static volatile CallEventHandler s_CallEventHandler;
	private static volatile CallMediaStateEventHandler s_CallMediaStateEventHandler;
	private static volatile CallEndedEventHandler s_CallEndedEventHandler;

	/**
	 * Built once by initialize and handed to pjsua.init by suaInit, so initialize must run before
	 * suaInit for the callbacks to be in place.
	 */
	private static pjsua_callback s_Callback;
	/**
	 * Replaced by every suaInit; each event captures the value current when the library reported
	 * it.
	 */
	private static volatile SipState s_SipState = new SipState();
	private static Context s_Context;
	private static AudioFocus s_AudioFocus;
	/**
	 * True only between a successful suaInit and the next suaDestroy, so the library is neither
	 * started nor destroyed twice.
	 */
	private static boolean s_Started;

	// Calls that this side hung up, and calls that were answered: they decide the end reason.
	private static final Set<Integer> s_HungUpCalls = Collections.synchronizedSet(new HashSet<Integer>());
	/**
	 * Both sets hold library call ids; endedReason removes the id from each when the call
	 * disconnects, and suaDestroy clears them.
	 */
	private static final Set<Integer> s_ConnectedCalls = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * One latch per sipRegister, counted down by on_reg_state; the code holds the SIP status of
	 * the latest registration answer, 0 until one arrives.
	 */
	private static CountDownLatch s_RegistrationDone;
	private static volatile int s_RegistrationCode;

	//--------------------------------------------------------------------------
	// Life cycle
	//--------------------------------------------------------------------------
	public static synchronized void initialize()
	{
		// Later calls keep the first callback object.
		if (s_Callback == null)
		{
			s_Callback = new pjsua_callback()
			{
				@Override
				public void on_call_state(int _callId)
				{
					// These callbacks run on the library's threads, never the main thread.
					onCallState(_callId);
				}

				@Override
				public void on_call_media_state(int _callId)
				{
					onCallMediaState(_callId);
				}

				@Override
				public void on_reg_state(int _accId, int _code)
				{
					// The code is written before the count-down, so the sipRegister waiting on the
					// latch sees it once await returns.
					s_RegistrationCode = _code;
					CountDownLatch done = s_RegistrationDone;
					if (done != null)
					{
						done.countDown();
					}
				}
			};
		}
	}

	public static synchronized EFreePhoneStatus suaInit(SipState _sipState, SipWakeLock _sipWakeLock, Context _context)
	{
		// Taken even when the library already runs, so later events carry the newest SipState.
		s_SipState = _sipState;
		s_Context = ContextHelper.toApplicationContext(_context);

		// The library keeps running between calls of the same service; it is started once.
		if (s_Started)
		{
			return EFreePhoneStatus.SUCCESS;
		}

		// A failed create returns at once, leaving s_Started false.
		if (pjsua.create() != pjsua.PJ_SUCCESS)
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// Evaluated in order, init with the callbacks, a UDP transport, then start; the first
		// failure skips the rest and destroys the library, so a later suaInit can try again from
		// scratch.
		if (pjsua.init(s_Callback) != pjsua.PJ_SUCCESS
				|| pjsua.transport_create(pjsua.PJSIP_TRANSPORT_UDP, 0, new int[1]) != pjsua.PJ_SUCCESS
				|| pjsua.start() != pjsua.PJ_SUCCESS)
		{
			pjsua.destroy();
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// Done only after a full start: the state is emptied, the SIP wake lock held, audio focus
		// fetched, and s_Started set last.
		_sipState.reset();
		_sipWakeLock.acquire();
		s_AudioFocus = AudioFocus.getInstance(s_Context);
		s_Started = true;
		return EFreePhoneStatus.SUCCESS;
	}

	public static synchronized EFreePhoneStatus suaDestroy(SipState _sipState)
	{
		// When the library never started, only the state and the id sets are cleared.
		if (s_Started)
		{
			pjsua.destroy();
			s_Started = false;
			tearDownAudio();
		}

		_sipState.reset();
		s_HungUpCalls.clear();
		s_ConnectedCalls.clear();
		return EFreePhoneStatus.SUCCESS;
	}

	/**
	 * Registers the account and waits for the registrar's answer: anything but 2xx, a refused
	 * digest included, is GENERAL_FAILURE.
	 */
	public static EFreePhoneStatus sipRegister(
			String _userName,
			String _password,
			String _domain,
			String _proxy,
			SipState _sipState,
			OutputParameter<AccountId> _accountId,
			Context _context)
	{
		// Account URI and registrar come from user and domain, e.g. user u and domain d give
		// sip:u@d and sip:d.
		pjsua_acc_config config = new pjsua_acc_config();
		config.setId("sip:" + _userName + "@" + _domain);
		config.setReg_uri("sip:" + _domain);
		// A null or blank proxy is skipped; otherwise it is trimmed and given the loose-routing
		// ;lr flag, e.g. " p " becomes sip:p;lr.
		if (_proxy != null && _proxy.trim().length() > 0)
		{
			config.setProxy("sip:" + _proxy.trim() + ";lr");
		}
		config.setCred(_userName, _password);

		// The latch is published and the code reset before acc_add, so an answer arriving during
		// acc_add is caught and an earlier answer cannot pass for this one.
		CountDownLatch done = new CountDownLatch(1);
		s_RegistrationDone = done;
		s_RegistrationCode = 0;
		int[] accId = new int[1];

		// The 1 makes this the default account in pjsua's acc_add.
		if (pjsua.acc_add(config, 1, accId) != pjsua.PJ_SUCCESS)
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		try
		{
			// The result of await is ignored: on a timeout the code is still 0 and fails the 2xx
			// test below; 40 s leaves room past the library's own 32 s limit.
			done.await(REGISTER_WAIT_SECONDS, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt flag for the caller; the code check below then decides the
			// result.
			Thread.currentThread().interrupt();
		}

		// Integer division keeps the status class: 200 gives 2, 403 gives 4, 0 gives 0, so only
		// 2xx passes.
		if (s_RegistrationCode / 100 != 2)
		{
			// A refused or unanswered account is removed from the library before failing.
			pjsua.acc_del(accId[0]);
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		_accountId.setValue(new AccountId(accId[0]));
		return EFreePhoneStatus.SUCCESS;
	}

	//--------------------------------------------------------------------------
	// Calls
	//--------------------------------------------------------------------------
	public static EFreePhoneStatus call(String _uri, AccountId _accountId, OutputParameter<CallId> _callId, Context _context)
	{
		int[] callId = new int[1];

		// A null account fails without asking the library.
		if (_accountId == null || pjsua.call_make_call(_accountId.getInnerId(), _uri, callId) != pjsua.PJ_SUCCESS)
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// The display name of a name-addr ("Bob"<sip:...>) is the callee's name.
		Matcher name = Pattern.compile("^\\s*\"([^\"]*)\"").matcher(_uri);
		CallId id = new CallId(callId[0]);
		// The call enters SipState right after the library accepts it, with the quoted name or
		// null, e.g. "Bob" <sip:5@d> gives Bob and a bare sip:5@d gives null.
		s_SipState.addCall(id, name.find() ? name.group(1) : null, PhoneNumber.parse(_uri));
		_callId.setValue(id);
		return EFreePhoneStatus.SUCCESS;
	}

	public static EFreePhoneStatus hangupCall(CallId _callId, EFreePhoneHangupCallReason _hangupReason)
	{
		if (_callId == null)
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// Marked before the hang-up, so the DISCONNECTED callback, which can arrive at once on
		// another thread, already finds it and reports NORMAL.
		s_HungUpCalls.add(_callId.getInnerId());
		return toStatus(pjsua.call_hangup(_callId.getInnerId(), 0));
	}

	public static EFreePhoneStatus holdCall(CallId _callId)
	{
		// The media state that follows the hold comes back through onCallMediaState.
		return _callId == null ? EFreePhoneStatus.GENERAL_FAILURE : toStatus(pjsua.call_set_hold(_callId.getInnerId()));
	}

	public static EFreePhoneStatus unholdCall(CallId _callId)
	{
		// Flag 1 is pjsua's unhold option for the re-INVITE.
		return _callId == null ? EFreePhoneStatus.GENERAL_FAILURE : toStatus(pjsua.call_reinvite(_callId.getInnerId(), 1));
	}

	public static EFreePhoneStatus mute(CallId _callId, SipState _sipState)
	{
		// Sets the level the conference receives from slot 0, the sound device, to zero, so the
		// microphone is silenced for every call, not only _callId.
		EFreePhoneStatus status = toStatus(pjsua.conf_adjust_rx_level(0, 0f));
		// The mute event is posted even when the level change failed; only the returned status
		// tells.
		fireMediaMuteChange(EFreePhoneCallMediaMute.MUTED, _callId);
		return status;
	}

	public static EFreePhoneStatus unmute(CallId _callId, SipState _sipState)
	{
		// Level 1 restores the unchanged microphone gain.
		EFreePhoneStatus status = toStatus(pjsua.conf_adjust_rx_level(0, 1f));
		fireMediaMuteChange(EFreePhoneCallMediaMute.UNMUTED, _callId);
		return status;
	}

	/** Seconds since the call was answered; 0 for an unknown call. */
	public static int callTimeElapsed(CallId _callId)
	{
		// A null id short-circuits before the library lookup.
		pjsua_call_info info = new pjsua_call_info();
		return _callId != null && pjsua.call_get_info(_callId.getInnerId(), info) == pjsua.PJ_SUCCESS ? info.getConnect_duration() : 0;
	}

	/** Sends the digit of a dial pad key code (0-9, *, #) as a SIP INFO (application/dtmf-relay). */
	public static EFreePhoneStatus callSendDtmfDigits(CallId _callId, int _keyCode)
	{
		char digit;

		// Dial pad key codes 0-9 are consecutive, so subtracting KEYCODE_0 gives the digit, e.g.
		// KEYCODE_7 gives '7'.
		if (_keyCode >= KeyEvent.KEYCODE_0 && _keyCode <= KeyEvent.KEYCODE_9)
		{
			digit = (char) ('0' + _keyCode - KeyEvent.KEYCODE_0);
		}
		else if (_keyCode == KeyEvent.KEYCODE_STAR)
		{
			digit = '*';
		}
		else if (_keyCode == KeyEvent.KEYCODE_POUND)
		{
			digit = '#';
		}
		else
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// The key is checked first, so an unknown key fails even for a valid call.
		if (_callId == null)
		{
			return EFreePhoneStatus.GENERAL_FAILURE;
		}

		// One INFO per digit, e.g. Signal=5 then Duration=160, each line ended by CRLF.
		return toStatus(pjsua.call_send_request(_callId.getInnerId(), "INFO", "application/dtmf-relay",
				"Signal=" + digit + "\r\nDuration=160\r\n"));
	}

	public static PhoneNumber getCallerOrCalleePhoneNumber(CallId _callId, SipState _sipState)
	{
		return _sipState.getCallerOrCalleePhoneNumber(_callId);
	}

	public static String getCallerOrCalleeName(CallId _callId, SipState _sipState)
	{
		return _sipState.getCallerOrCalleePhoneName(_callId);
	}

	//--------------------------------------------------------------------------
	// Audio
	//--------------------------------------------------------------------------
	public static EFreePhoneStatus pjmediaAudioRouteToSpeakers(CallId _callId, SipState _sipState, Context _context)
	{
		// SCO is dropped first, then the speaker turned on; the mode event is posted and SUCCESS
		// returned whatever the platform did.
		bluetoothOff(_context);
		getAudioManager(_context).setSpeakerphoneOn(true);
		fireMediaModeChange(EFreePhoneCallMediaMode.SPEAKERS, _callId);
		return EFreePhoneStatus.SUCCESS;
	}

	public static EFreePhoneStatus pjmediaAudioRouteToNone(CallId _callId, SipState _sipState, Context _context)
	{
		// The default route: no SCO and no speaker.
		bluetoothOff(_context);
		getAudioManager(_context).setSpeakerphoneOn(false);
		fireMediaModeChange(EFreePhoneCallMediaMode.NONE, _callId);
		return EFreePhoneStatus.SUCCESS;
	}

	/** Asks for the headset's SCO link; once it is up, onBluetoothStarted restarts the audio on it. */
	public static EFreePhoneStatus pjmediaAudioRouteToBluetooth(CallId _callId, SipState _sipState, Context _context)
	{
		// The speaker goes off at once, while the audio moves only when the SCO link comes up.
		getAudioManager(_context).setSpeakerphoneOn(false);
		BluetoothServices.getSingletonInstance(_context).setBluetoothOn(true, false, false);
		// BLUETOOTH is reported at request time, before the link is up.
		fireMediaModeChange(EFreePhoneCallMediaMode.BLUETOOTH, _callId);
		return EFreePhoneStatus.SUCCESS;
	}

	public static EFreePhoneStatus pjmediaTearDownAllAudio(Context _context)
	{
		tearDownAudio();
		return EFreePhoneStatus.SUCCESS;
	}

	public static void onBluetoothStarted(SipState _sipState, Context _context)
	{
		// Ignored while the library is not running.
		if (s_Started)
		{
			getAudioManager(_context).setSpeakerphoneOn(false);
			// Reopens sound device 0 for capture and playback so the stream follows the new SCO
			// route.
			pjsua.set_snd_dev(0, 0);
		}
	}

	/** Call audio starts: audio focus, the call audio mode and the sound device. */
	private static void startCallAudio()
	{
		Context context = s_Context;
		// Until a suaInit has succeeded s_AudioFocus is null, so nothing is started.
		if (context == null || s_AudioFocus == null)
		{
			return;
		}

		// Focus first, then the call audio mode chosen by FennebexAudioConfig, then the library's
		// sound device.
		s_AudioFocus.requestFocus(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		getAudioManager(context).setMode(FennebexAudioConfig.useNewAudioMode() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
		pjsua.set_snd_dev(0, 0);
	}

	private static synchronized void tearDownAudio()
	{
		// The library lets go of the sound device first; route, mode and focus are put back after.
		pjsua.set_null_snd_dev();
		Context context = s_Context;
		// Without a context only the library device and audio focus are reset.
		if (context != null)
		{
			bluetoothOff(context);
			AudioManager audioManager = getAudioManager(context);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		if (s_AudioFocus != null)
		{
			s_AudioFocus.releaseFocus();
		}
	}

	private static void bluetoothOff(Context _context)
	{
		BluetoothServices bluetooth = BluetoothServices.getSingletonInstance(_context);
		// SCO is switched off only when it is on, so the routes change nothing needlessly.
		if (bluetooth.isBluetoothScoOn())
		{
			bluetooth.setBluetoothOn(false, false, false);
		}
	}

	private static AudioManager getAudioManager(Context _context)
	{
		return (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
	}

	//--------------------------------------------------------------------------
	// Events: taken from the library's threads to the main thread
	//--------------------------------------------------------------------------
	private static void onCallState(int _callId)
	{
		// Runs on a library thread; all the event needs is read here, because the runnable runs
		// later, when the call may no longer be readable.
		pjsua_call_info info = new pjsua_call_info();
		if (pjsua.call_get_info(_callId, info) != pjsua.PJ_SUCCESS)
		{
			return;
		}

		final EFreePhoneCallState state;
		// Library states without a case, such as null or incoming, post nothing.
		switch (info.getState())
		{
			case pjsua.PJSIP_INV_STATE_CALLING: state = EFreePhoneCallState.CALLING; break;
			case pjsua.PJSIP_INV_STATE_EARLY: state = EFreePhoneCallState.EARLY; break;
			case pjsua.PJSIP_INV_STATE_CONNECTING: state = EFreePhoneCallState.CONNECTING; break;
			case pjsua.PJSIP_INV_STATE_CONFIRMED: state = EFreePhoneCallState.IDLE; break;
			case pjsua.PJSIP_INV_STATE_DISCONNECTED: state = EFreePhoneCallState.DISCONNECTED; break;
			default: return;
		}

		// Marked answered on the library thread, before the DISCONNECTED callback can reach
		// endedReason.
		if (state == EFreePhoneCallState.IDLE)
		{
			s_ConnectedCalls.add(_callId);
		}

		final CallId callId = new CallId(_callId);
		// Seconds since the answer, 0 if the call never connected.
		final int duration = info.getConnect_duration();
		// Worked out now, on the library thread, since endedReason consumes the id from both sets;
		// null for every other state.
		final EFreePhoneCallEndedReason reason = state == EFreePhoneCallState.DISCONNECTED ? endedReason(_callId, info.getLast_status()) : null;
		final SipState sipState = s_SipState;

		MainTaskHelper.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The handler is read when the runnable runs, not when the event was posted.
				CallEventHandler handler = s_CallEventHandler;
				if (handler != null)
				{
					handler.onCallStateChange(state, callId, sipState);
				}

				// The state handler runs while the call is still in SipState; its number and name
				// are read before removeCall drops them, then handed to the ended handler.
				if (state == EFreePhoneCallState.DISCONNECTED)
				{
					PhoneNumber phoneNumber = sipState.getCallerOrCalleePhoneNumber(callId);
					String name = sipState.getCallerOrCalleePhoneName(callId);
					sipState.removeCall(callId);

					CallEndedEventHandler endedHandler = s_CallEndedEventHandler;
					if (endedHandler != null)
					{
						// The end time is when the runnable runs on the main thread, not when the
						// library reported it.
						endedHandler.onCallEnded(callId, phoneNumber, name, new Date(), duration, reason);
					}
				}
			}
		});
	}

	/**
	 * A hang-up from this side or a BYE either way is the normal end; a connected call lost
	 * otherwise is dropped; before the answer the SIP status tells busy, a wrong number or a failure.
	 */
	private static EFreePhoneCallEndedReason endedReason(int _callId, int _status)
	{
		// Both removes run before any test, so the id leaves both sets whatever the result.
		boolean hungUp = s_HungUpCalls.remove(_callId);
		boolean connected = s_ConnectedCalls.remove(_callId);

		// E.g. a local hang-up with status 487 gives NORMAL, answered and ended by 200 gives
		// NORMAL, answered and ended by 408 gives DROPPED.
		if (hungUp || (connected && _status == 200))
		{
			return EFreePhoneCallEndedReason.NORMAL;
		}
		if (connected)
		{
			return EFreePhoneCallEndedReason.DROPPED;
		}
		// 486 Busy Here and 600 Busy Everywhere mean busy; 404 Not Found and 484 Address
		// Incomplete mean a bad address; anything else, e.g. 503, is FAILED.
		if (_status == 486 || _status == 600)
		{
			return EFreePhoneCallEndedReason.BUSY;
		}
		if (_status == 404 || _status == 484)
		{
			return EFreePhoneCallEndedReason.ADDRESS_INCOMPLETE;
		}
		return EFreePhoneCallEndedReason.FAILED;
	}

	private static void onCallMediaState(int _callId)
	{
		pjsua_call_info info = new pjsua_call_info();
		if (pjsua.call_get_info(_callId, info) != pjsua.PJ_SUCCESS)
		{
			return;
		}

		final EFreePhoneCallMediaState state;
		// Other media states, such as none or error, post nothing.
		switch (info.getMedia_status())
		{
			case pjsua.PJSUA_CALL_MEDIA_ACTIVE: state = EFreePhoneCallMediaState.ACTIVE; break;
			case pjsua.PJSUA_CALL_MEDIA_LOCAL_HOLD: state = EFreePhoneCallMediaState.HOLDING; break;
			case pjsua.PJSUA_CALL_MEDIA_REMOTE_HOLD: state = EFreePhoneCallMediaState.REMOTE_HOLDING; break;
			default: return;
		}

		final CallId callId = new CallId(_callId);
		final SipState sipState = s_SipState;

		MainTaskHelper.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Call audio starts on the main thread before the handler runs, on every ACTIVE
				// report, e.g. again after unhold.
				if (state == EFreePhoneCallMediaState.ACTIVE)
				{
					startCallAudio();
				}

				CallMediaStateEventHandler handler = s_CallMediaStateEventHandler;
				if (handler != null)
				{
					handler.onCallMediaStateChange(state, callId, sipState);
				}
			}
		});
	}

	/**
	 * Mode and mute changes are posted like library events, so handlers get them on the main
	 * thread whatever thread called the route or mute method.
	 */
	private static void fireMediaModeChange(final EFreePhoneCallMediaMode _mode, final CallId _callId)
	{
		final SipState sipState = s_SipState;
		MainTaskHelper.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				CallMediaStateEventHandler handler = s_CallMediaStateEventHandler;
				if (handler != null)
				{
					handler.onCallMediaModeChange(_mode, _callId, sipState);
				}
			}
		});
	}

	private static void fireMediaMuteChange(final EFreePhoneCallMediaMute _mute, final CallId _callId)
	{
		final SipState sipState = s_SipState;
		MainTaskHelper.postToMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				CallMediaStateEventHandler handler = s_CallMediaStateEventHandler;
				if (handler != null)
				{
					handler.onCallMediaMuteChange(_mute, _callId, sipState);
				}
			}
		});
	}

	private static EFreePhoneStatus toStatus(int _pjStatus)
	{
		// Any library code other than PJ_SUCCESS becomes GENERAL_FAILURE and the code itself is
		// lost.
		return _pjStatus == pjsua.PJ_SUCCESS ? EFreePhoneStatus.SUCCESS : EFreePhoneStatus.GENERAL_FAILURE;
	}

	//--------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------
	public static void setCallEventHandler(CallEventHandler _handler)
	{
		s_CallEventHandler = _handler;
	}

	public static void setCallMediaStateEventHandler(CallMediaStateEventHandler _handler)
	{
		s_CallMediaStateEventHandler = _handler;
	}

	public static void setCallEndedEventHandler(CallEndedEventHandler _handler)
	{
		s_CallEndedEventHandler = _handler;
	}
}
