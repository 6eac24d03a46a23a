/*
 * Wraps the static SipAdapter in a per-application service that starts the SIP stack and registers
 * on every outgoing call, and tracks each call's progress in a CallCache. The constructor installs
 * adapter callbacks for call state, media state and call end, plus a Bluetooth turned-on callback,
 * and dispose removes them. Those callbacks update CallState entries and, once media turns active,
 * route audio on the main thread after a short delay. The one SipState instance goes to every
 * adapter call that takes it, and the client's CallEndedEventHandler is told about a call end
 * after local cleanup. After dispose the cache and Bluetooth services are null, so no other method
 * may be called.
 */
package com.fennebex.sip;

import android.content.Context;
import android.media.AudioManager;

import com.fennebex.api.R;
import com.fennebex.api.activity.call.CallCache;
import com.fennebex.api.activity.call.CallState;
import com.fennebex.api.activity.call.OutboundCallExtras;
import com.fennebex.bluetooth.BluetoothServices;
import com.fennebex.definitions.EFreePhoneCallEndedReason;
import com.fennebex.definitions.EFreePhoneCallMediaMode;
import com.fennebex.definitions.EFreePhoneCallMediaMute;
import com.fennebex.definitions.EFreePhoneCallMediaState;
import com.fennebex.definitions.EFreePhoneCallState;
import com.fennebex.definitions.EFreePhoneHangupCallReason;
import com.fennebex.definitions.EFreePhoneStatus;
import com.fennebex.events.BluetoothTurnedOnEventHandler;
import com.fennebex.events.CallEndedEventHandler;
import com.fennebex.events.CallEventHandler;
import com.fennebex.events.CallMediaStateEventHandler;
import com.fennebex.helper.CallWakeLock;
import com.fennebex.helper.DeviceHelper;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.helper.OutputParameter;
import com.fennebex.id.AccountId;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.proximity.ProximitySensorLock;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.StringUtils;

import java.util.Date;

//------------------------------------------------------------------------------
public class SipService 
{
	//--------------------------------------------------------------------------
	// Data Members
	//--------------------------------------------------------------------------
	private CallEndedEventHandler m_CallEndedEventHandler = null;
	
	/**
	 * Passed to init, registration, routing, mute and caller lookups alike, so they all see the
	 * same per-call data; stop hands it to suaDestroy.
	 */
	private final SipState m_SipState = new SipState();

	/**
	 * Read by call() each time it starts the stack and registers; nothing in this class replaces
	 * it.
	 */
	private FreePhoneUserCredentials m_Creds = new FreePhoneUserCredentials();
	/**
	 * Handed to suaInit on every start and closed in stop.
	 */
	private final SipWakeLock m_SipWakeLock;	
	/**
	 * Acquired per call id once an outgoing call has an id; reset when a call ends and in stop.
	 */
	private CallWakeLock m_CallWakeLock;

	private Context m_ApplicationContext;
	/**
	 * Used to mute the notification stream while an outgoing call runs and to unmute it on call
	 * end and in stop.
	 */
	private AudioManager m_AudioManager;
	
	private BluetoothServices m_BluetoothServices;
	/**
	 * Holds one CallState per call id; every callback below reads or fills it.
	 */
	private CallCache m_CallCache;	
	
    /** Initialize the SIP adapter. */
    static 
    {
    	// Runs once when the class loads, before any constructor registers handlers with the
    	// adapter.
    	SipAdapter.initialize();
    }

    //--------------------------------------------------------------------------
    // Public Constructors
    //--------------------------------------------------------------------------
    public SipService(Context _context)
	{
    	// All later system-service lookups, string resources and adapter calls use this
    	// application context.
    	m_ApplicationContext = ContextHelper.toApplicationContext(_context);
    	ProximitySensorLock.initialize(m_ApplicationContext);
		
		m_SipWakeLock = new SipWakeLock(m_ApplicationContext);
		m_CallWakeLock = new CallWakeLock(m_ApplicationContext);		
		m_AudioManager = (AudioManager)m_ApplicationContext.getSystemService(Context.AUDIO_SERVICE);
		
		// The handler fields are initialised at their declarations, which run before this
		// constructor body, so they are non-null here.
		SipAdapter.setCallMediaStateEventHandler(m_OnCallMediaStateEventHandler);
		SipAdapter.setCallEventHandler(m_OnCallEventHandler);
		SipAdapter.setCallEndedEventHandler(m_OnCallEndedEventHandler);
		
		m_BluetoothServices = BluetoothServices.getSingletonInstance(m_ApplicationContext);
		m_BluetoothServices.setBluetoothTurnedOnEventHandler(m_BluetoothTurnedOnEventHandler);
		// Refreshes the connected-device list up front, before any call asks isBluetoothAvailable.
		m_BluetoothServices.refreshConnectedBluetoothDevices();

		// Starts empty; entries are added by loadActiveCall when a call connects, goes idle or is
		// placed.
		m_CallCache = new CallCache();
	}
	
	//--------------------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------------------
	public void dispose()
	{
		// stop must run first, while m_CallCache is still set, because it resets the cache.
		this.stop();
		
		// Unregisters the adapter callbacks so later native events no longer reach this instance.
		SipAdapter.setCallMediaStateEventHandler(null);
		SipAdapter.setCallEventHandler(null);
		SipAdapter.setCallEndedEventHandler(null);
		
		if(m_CallCache != null)
		{
			m_CallCache.dispose();			
			m_CallCache = null;
		}
		
		if(m_BluetoothServices != null)
		{
			// The handler is detached before dispose so no turned-on event reaches this service
			// during teardown.
			m_BluetoothServices.setBluetoothTurnedOnEventHandler(null); 
			m_BluetoothServices.dispose();
		}
		
		m_BluetoothServices = null;
		m_CallEndedEventHandler = null;
	}	
	
	//--------------------------------------------------------------------------
	private EFreePhoneStatus stop()
	{
		EFreePhoneStatus status;
		// Tears the whole stack down; call() brings it up again through start on the next dial.
		status = SipAdapter.suaDestroy(m_SipState);
		// Undoes the notification mute that an outgoing call may have set.
		m_AudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
		m_CallWakeLock.reset();
		m_CallCache.reset();
        m_SipWakeLock.close();
		return status;
	}
	
	//--------------------------------------------------------------------------	
	private EFreePhoneStatus start(
			FreePhoneUserCredentials _userCredentials,
			OutputParameter<AccountId> _accountId)
	{
		EFreePhoneStatus status;
				
		status = SipAdapter.suaInit(
				m_SipState, m_SipWakeLock, m_ApplicationContext);

		// Registration runs only if suaInit succeeded; otherwise the init status is returned
		// unchanged.
		if (status == EFreePhoneStatus.SUCCESS)
		{
			String proxy = _userCredentials.getProxy();
			String domain = _userCredentials.getDomain();
			
			// Fills _accountId, which call() then passes to the adapter to dial.
			status = SipAdapter.sipRegister(
					_userCredentials.getUserName(), 
					_userCredentials.getPassword(), 
					domain,
					proxy,
					m_SipState,
					_accountId, 
					m_ApplicationContext);
		}

		return status;
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus call(
			PhoneNumber _phoneNumber,
			String _optionalCallDisplay,
			OutputParameter<CallId> _callId)
	{
		OutputParameter<AccountId> accountId =
			new OutputParameter<AccountId>();
		EFreePhoneStatus status;
		
		// Every dial re-initialises the stack and re-registers with m_Creds before anything else.
		status = start(m_Creds, accountId);
		
		if (status == EFreePhoneStatus.SUCCESS)
		{
			String uri = _phoneNumber.getUri(m_Creds.getDomain());
			
			// A null, blank or empty display leaves the bare URI. With display Front Desk and URI
			// U, the result is "Front Desk"<U>.
			if(!StringUtils.isNullBlankOrEmpty(_optionalCallDisplay))
			{
				uri = "\"" + _optionalCallDisplay + "\"<" + uri + ">";
			}
			
			// On success the adapter fills _callId for the caller to read.
			status = SipAdapter.call(
					uri, 
					accountId.getValue(),
					_callId,
					m_ApplicationContext);
		}
		
		return status;
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus hangupCall(CallId _callId, EFreePhoneHangupCallReason _hangupReason)
	{
		// Marks the cached call ENDING before asking the adapter, so the state shows ENDING even
		// if the hangup fails.
		processCallEnding(_callId);
		EFreePhoneStatus result = SipAdapter.hangupCall(_callId, _hangupReason);
		// On GENERAL_FAILURE the local end handler runs directly with reason INVALID, a null
		// number and name, and zero duration. INVALID falls to its last branch, so the entry
		// becomes ENDED, audio is torn down, the wake lock is reset and the client is notified.
		if(result == EFreePhoneStatus.GENERAL_FAILURE)
		{
			m_OnCallEndedEventHandler.onCallEnded(
					_callId, 
					null, 
					null,
					new Date(), 
					0, 
					EFreePhoneCallEndedReason.INVALID);
		}
		
		return result;
	}

	//--------------------------------------------------------------------------	
	public EFreePhoneStatus routeCallToBluetooth(CallId _callId)
	{
		return SipAdapter.pjmediaAudioRouteToBluetooth(_callId, m_SipState, m_ApplicationContext);
	}	
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus routeCallToSpeakers(CallId _callId)
	{
		return SipAdapter.pjmediaAudioRouteToSpeakers(_callId, m_SipState, m_ApplicationContext);
	}
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus routeCallToNone(CallId _callId)
	{
		return SipAdapter.pjmediaAudioRouteToNone(_callId, m_SipState, m_ApplicationContext);
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus tearAllDownAudio()
	{
		// Called by the end handler after every call end.
		return SipAdapter.pjmediaTearDownAllAudio(m_ApplicationContext);
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus muteCall(CallId _callId)
	{
		// Also called by the delayed routing in processActivatedCall, which reapplies a recorded
		// mute.
		return SipAdapter.mute(_callId, m_SipState);
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus unmuteCall(CallId _callId)
	{
		return SipAdapter.unmute(_callId, m_SipState);
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus holdCall(CallId _callId)
	{
		return SipAdapter.holdCall(_callId);
	}

	//--------------------------------------------------------------------------	
	public EFreePhoneStatus unholdCall(CallId _callId)
	{
		return SipAdapter.unholdCall(_callId);
	}
	
	//--------------------------------------------------------------------------	
	public int callTimeElapsed(CallId _callId)
	{
		return SipAdapter.callTimeElapsed(_callId);
	}
	
	//--------------------------------------------------------------------------	
	public EFreePhoneStatus callSendDtmfDigits(CallId _callId, int _keyCode)
	{
		return SipAdapter.callSendDtmfDigits(_callId, _keyCode);
	}

	//--------------------------------------------------------------------------	
	public PhoneNumber getCallerOrCalleePhoneNumber(CallId _callId)
	{
		return SipAdapter.getCallerOrCalleePhoneNumber(_callId, m_SipState);
	}
	//--------------------------------------------------------------------------	
	public String getCallerOrCalleeName(CallId _callId)
	{
		String result = SipAdapter.getCallerOrCalleeName(_callId, m_SipState);
		
		// A name of Anonymous in any letter case is replaced by the localized string; a null name
		// passes through.
		if(result != null && result.equalsIgnoreCase("Anonymous"))
		{
			result = m_ApplicationContext.getString(R.string.name_anonymous);
		}
		
		return result;
	}
	
	//--------------------------------------------------------------------------	
	// Accessors
	//--------------------------------------------------------------------------
	public void setCallEndedEventHandler(CallEndedEventHandler _handler)
	{
		// call(PhoneNumber, String) calls this handler on its failure path without a null check,
		// so it must be set before dialling.
		m_CallEndedEventHandler = _handler;
	}

	//--------------------------------------------------------------------------
	public BluetoothServices getBluetoothServices() { return m_BluetoothServices; }	
	
	//--------------------------------------------------------------------------
	public CallCache getCallCache() { return m_CallCache; }
				
	//--------------------------------------------------------------------------
	// Private Methods	
	//--------------------------------------------------------------------------
	private void processCallEnding(CallId _callId)
	{
		// An id with no cache entry is ignored.
		CallState inCallState = m_CallCache.getActiveCall(_callId);
		
		if(inCallState != null)
		{
			inCallState.setInCallStatus(CallState.EInCallStatus.ENDING);
		}
	}
	
	//--------------------------------------------------------------------------
	private void processCallConnecting(
			CallId _callIdentifier, 
			PhoneNumber _phoneNumber, 
			String _name)
	{
		// A null result from loadActiveCall leaves nothing to update.
		CallState inCallState = m_CallCache.loadActiveCall(
				m_ApplicationContext, _callIdentifier, _phoneNumber, _name);
		
		if(inCallState != null)
		{
			inCallState.setInCallStatus(CallState.EInCallStatus.CONNECTING);
		}
	}
	
	//--------------------------------------------------------------------------
	private void processCallIdle(
			CallId _callIdentifier, 
			PhoneNumber _phoneNumber, 
			String _name)
	{
		// The adapter's IDLE state is recorded as CONNECTED.
		CallState inCallState = m_CallCache.loadActiveCall(
				m_ApplicationContext, _callIdentifier, _phoneNumber, _name);
		
		if(inCallState != null)
		{
			inCallState.setInCallStatus(CallState.EInCallStatus.CONNECTED);
		}
	}
	
	//--------------------------------------------------------------------------
	private void processHeldCall(CallId _callIdentifier)
	{
		CallState inCallState = m_CallCache.getActiveCall(_callIdentifier);
		
		if(inCallState != null)
		{
			// The hold flag is cleared again by processActivatedCall when media goes back to
			// ACTIVE.
			inCallState.setOnHold(true);
		}
	}
		
	//--------------------------------------------------------------------------
	private void processCallMediaModeChange(CallId _callIdentifier, EFreePhoneCallMediaMode _mode)
	{
		CallState inCallState = m_CallCache.getActiveCall(_callIdentifier);
		
		if(inCallState != null)
		{
			inCallState.setAudioMode(_mode);
		}		
	}
	
	//--------------------------------------------------------------------------
	private void processCallMediaMuteChange(CallId _callIdentifier, EFreePhoneCallMediaMute _mute)
	{
		CallState inCallState = m_CallCache.getActiveCall(_callIdentifier);
		
		if(inCallState != null)
		{
			inCallState.setMediaMute(_mute);
		}		
	}
	
	//--------------------------------------------------------------------------
	private void processActivatedCall(CallId _callIdentifier)
	{
		// Runs on every ACTIVE media event, both the first and any later one, such as after a
		// hold.
		final CallState inCallState = m_CallCache.getActiveCall(_callIdentifier);

		if(inCallState != null)
		{
			EFreePhoneCallMediaMode defaultMode = EFreePhoneCallMediaMode.NONE;
			final boolean isActivated = inCallState.isActivated();
			final boolean isBluetoothChecked = inCallState.isBluetoothChecked();
						
			// Bluetooth is picked only on a call's first activation, and only if no Bluetooth
			// check has run yet. Outgoing calls are already checked in call(), so here an outgoing
			// call keeps NONE. A first ACTIVE event for an incoming call, with the preference on
			// and a device available, picks BLUETOOTH.
			if(
				!isActivated &&
				!isBluetoothChecked &&
				m_BluetoothServices.isBluetoothPreferenceEnabled() && 
				m_BluetoothServices.isBluetoothAvailable())
			{
				defaultMode = EFreePhoneCallMediaMode.BLUETOOTH;
			}
			
			// Both flags are set before the runnable is posted, so a later ACTIVE event sees the
			// call as activated and checked and does not pick Bluetooth again.
			inCallState.setBluetoothChecked(true);
			inCallState.setActivated(true);

			// A held call that is the cache's current active call is marked CONNECTED again when
			// its media resumes.
			if(inCallState.isOnHold() && m_CallCache.getActiveInCallState() == inCallState)
			{
				inCallState.setInCallStatus(CallState.EInCallStatus.CONNECTED);
			}
			
			// A final copy, so the anonymous runnable can capture it.
			final EFreePhoneCallMediaMode modeToUse = defaultMode;
			
			// Routing runs on the main thread 100 ms later and reads the audio mode only then, so
			// a mode change that arrives in between decides the route.
			MainTaskHelper.postToMainThreadDelayed(new Runnable()
			{
				public void run() 
				{
					// Bluetooth wins if it was picked above or if it is the mode already recorded
					// for the call.
					if(	modeToUse == EFreePhoneCallMediaMode.BLUETOOTH ||
					   	inCallState.getAudioMode() == EFreePhoneCallMediaMode.BLUETOOTH)
					{
						SipService.this.routeCallToBluetooth(_callIdentifier);
					}
					else
					{
						if(inCallState.getAudioMode() == EFreePhoneCallMediaMode.SPEAKERS)
						{
							SipService.this.routeCallToSpeakers(_callIdentifier);
						}
						else if(inCallState.getAudioMode() == EFreePhoneCallMediaMode.NONE)
						{
							SipService.this.routeCallToNone(_callIdentifier);
							
							// Newer HTC devices: toggle speakers and back to settle the route
							if(DeviceHelper.isNewerHTC())
							{
								MainTaskHelper.postToMainThreadDelayed(new Runnable()
								{
									public void run()
									{
										SipService.this.routeCallToSpeakers(_callIdentifier);
										MainTaskHelper.postToMainThreadDelayed(new Runnable()
										{
											public void run()
											{
												SipService.this.routeCallToNone(_callIdentifier);
											}
										}, 125);
									}
								}, 125);
							}
						}
					}
					
					// isActivated holds the value from before this event, so a recorded mute is
					// reapplied only on a re-activation such as resuming from hold, never on the
					// first one.
					if(isActivated)
					{
						if(inCallState.getMediaMute() == EFreePhoneCallMediaMute.MUTED)
						{
							SipService.this.muteCall(_callIdentifier);
						}
					}
				}
			}
			, 100);

			// Cleared at once, before the posted runnable runs.
			inCallState.setOnHold(false);
		}
	}
	
	//--------------------------------------------------------------------------
	// Listeners / Runnables / Callbacks
	//--------------------------------------------------------------------------
	private final CallMediaStateEventHandler m_OnCallMediaStateEventHandler = 
		new CallMediaStateEventHandler() {
	
			//----------------------------------------------------------------------
			@Override
			public void onCallMediaStateChange(EFreePhoneCallMediaState _state,
					CallId _callIdentifier, SipState _sipState) {
		
				// Events with REMOTE_HOLDING, and any other state, change nothing.
				if(_state == EFreePhoneCallMediaState.ACTIVE)
				{
					processActivatedCall(_callIdentifier);					
				}
				else if(_state == EFreePhoneCallMediaState.HOLDING)
				{
					processHeldCall(_callIdentifier);
				}
				else if(_state == EFreePhoneCallMediaState.REMOTE_HOLDING)
				{
				}
			}

			//----------------------------------------------------------------------
			@Override
			public void onCallMediaModeChange(
				EFreePhoneCallMediaMode _routing,
				CallId _callIdentifier,
				SipState _sipState)
			{
				processCallMediaModeChange(_callIdentifier, _routing);
			}
			
			//----------------------------------------------------------------------
			@Override
			public void onCallMediaMuteChange(
				EFreePhoneCallMediaMute _mute,
				CallId _callIdentifier,
				SipState _sipState)
			{
				processCallMediaMuteChange(_callIdentifier, _mute);
			}
		};
	
	//--------------------------------------------------------------------------
	private final CallEventHandler m_OnCallEventHandler=
		new CallEventHandler()
		{
			//----------------------------------------------------------------------
			@Override
			public void onCallStateChange(EFreePhoneCallState _state,
					CallId _callIdentifier, SipState _sipState) 
			{

				// DISCONNECTED is left to the call-ended handler.
				if(_state != EFreePhoneCallState.DISCONNECTED)
				{
					PhoneNumber phoneNumber = SipService.this.getCallerOrCalleePhoneNumber(_callIdentifier);
					String name = SipService.this.getCallerOrCalleeName(_callIdentifier);

					// An anonymous number replaces the looked-up name with the localized one and
					// stores an empty number.
					if(PhoneNumber.isAnonymous(phoneNumber))
					{
						name = m_ApplicationContext.getString(R.string.name_anonymous);
						phoneNumber = PhoneNumber.EMPTY;
					}

					// CALLING and EARLY change nothing here; outgoing calls are loaded into the
					// cache by call().
					if(_state == EFreePhoneCallState.CONNECTING)
					{
						processCallConnecting(_callIdentifier, phoneNumber, name);
					}
					else if(_state == EFreePhoneCallState.IDLE)
					{
						processCallIdle(_callIdentifier, phoneNumber, name);
					}
					else if(_state == EFreePhoneCallState.CALLING)
					{
					}
					else if(_state == EFreePhoneCallState.EARLY)
					{
					}
				}
			}
		};
		
	//--------------------------------------------------------------------------
	private final CallEndedEventHandler m_OnCallEndedEventHandler = 
		new CallEndedEventHandler()
	{
			//----------------------------------------------------------------------
			@Override
			public void onCallEnded(
					CallId _callId,
					PhoneNumber _phoneNumber, 
					String _displayName,
					Date _date,
					int _duration, 
					EFreePhoneCallEndedReason _endedReason) 
			{
				// May be null, for example when hangupCall reports an id that has no cache entry.
				CallState inCallState = m_CallCache.getActiveCall(_callId);
				
				// Maps the reason to a status: NO_SIP stays NO_SIP, FAILED and DROPPED become
				// FAILED, BUSY stays BUSY, and every other reason, INVALID included, becomes
				// ENDED.
				if(_endedReason == EFreePhoneCallEndedReason.NO_SIP ||
					_endedReason == EFreePhoneCallEndedReason.FAILED ||
					_endedReason == EFreePhoneCallEndedReason.DROPPED)
				{
					if(inCallState != null)
					{
						inCallState.setInCallStatus(_endedReason == EFreePhoneCallEndedReason.NO_SIP ?
								CallState.EInCallStatus.NO_SIP : CallState.EInCallStatus.FAILED);
					}
				}
				else if(_endedReason == EFreePhoneCallEndedReason.BUSY)
				{
					if(inCallState != null)
					{
						inCallState.setInCallStatus(CallState.EInCallStatus.BUSY);
					}
				}
				else
				{
					if(inCallState != null)
					{
						inCallState.setInCallStatus(CallState.EInCallStatus.ENDED);
					}
				}
				
				// Cleanup runs whether or not the call had a cache entry.
				m_AudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
				SipService.this.tearAllDownAudio();
				m_CallWakeLock.reset();
				
				// Read once, so the null check and the call use the same reference even if the
				// setter runs in between.
				CallEndedEventHandler handler = m_CallEndedEventHandler;
				
				if(handler != null)
				{
					handler.onCallEnded(_callId, _phoneNumber, _displayName, _date, _duration, _endedReason);
				}											
			}
	};
	
	//--------------------------------------------------------------------------
	private final BluetoothTurnedOnEventHandler m_BluetoothTurnedOnEventHandler = new BluetoothTurnedOnEventHandler() 
	{
		//----------------------------------------------------------------------
		@Override
		public void onBluetoothTurnedOn(boolean _turnedOn, boolean _forced) 
		{
			// Only turned-on events reach the adapter, and _forced is not used. Any exception from
			// the adapter is caught here and does not reach BluetoothServices.
			if(_turnedOn)
			{
				try
				{
					SipAdapter.onBluetoothStarted(m_SipState, m_ApplicationContext);	
				}
				catch(Exception e)
				{
					
				}
			}
		}
	};
		
	//--------------------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------------------
	public CallId call(final PhoneNumber _phoneNumber, final String _optionalCallDisplay)
	{
		// Splits the number at its first comma: "5551234,,9" dials "5551234" and keeps ",,9",
		// comma included, as the extras. A number with no comma leaves the extras empty.
		String extras = "";
		String barePhoneNumber = _phoneNumber.getInnerId();
		int index = barePhoneNumber.indexOf(",");
		if(index >= 0)
		{
			String tempPhoneNumber = barePhoneNumber.substring(0, index);
			extras = barePhoneNumber.substring(index);
			barePhoneNumber = tempPhoneNumber;
		}

		// Only the bare number reaches the adapter; the extras go to the cache entry below.
		PhoneNumber adjustedPhoneNumber = new PhoneNumber(barePhoneNumber);
		OutboundCallExtras outboundExtras = new OutboundCallExtras(extras);
		
		OutputParameter<CallId> outputParamCallId = new OutputParameter<CallId>();
		
		EFreePhoneStatus status = this.call(adjustedPhoneNumber, _optionalCallDisplay, outputParamCallId);
		
		// On GENERAL_FAILURE the client handler is called directly with CallId.EMPTY, the original
		// number with its extras, an empty name and NO_SIP. This skips the local end handler, so
		// no cache, audio or wake-lock cleanup runs. Any other status goes on only if the adapter
		// set an id.
		if(status == EFreePhoneStatus.GENERAL_FAILURE)
		{
			String calleeName = "";
			
			m_CallEndedEventHandler.onCallEnded(
					CallId.EMPTY, 
					_phoneNumber, 
					calleeName,
					new Date(), 
					0, 
					EFreePhoneCallEndedReason.NO_SIP);
		}
		else
		{
			// Call is now in process
			if (outputParamCallId.hasValue())
			{
				CallId callId = outputParamCallId.getValue();
				
				// The number and name are read back from the adapter after dialling.
				PhoneNumber phoneNumber = SipService.this.getCallerOrCalleePhoneNumber(callId);
				String name = SipService.this.getCallerOrCalleeName(callId);
				CallState inCallState = m_CallCache.loadActiveCall(
						m_ApplicationContext, 
						callId, 
						phoneNumber, 
						name, 
						outboundExtras);
				
				if(inCallState != null)
				{
					inCallState.setInCallStatus(CallState.EInCallStatus.CALLING);
					EFreePhoneCallMediaMode defaultMode = EFreePhoneCallMediaMode.NONE;
					final boolean isBluetoothChecked = inCallState.isBluetoothChecked();
								
					// Bluetooth is chosen here for outgoing calls. Marking the call checked keeps
					// processActivatedCall from choosing again, but a recorded BLUETOOTH mode
					// still makes it route to Bluetooth.
					if(
						!isBluetoothChecked &&
						getBluetoothServices().isBluetoothPreferenceEnabled() && 
						getBluetoothServices().isBluetoothAvailable())
					{
						defaultMode = EFreePhoneCallMediaMode.BLUETOOTH;
					}

					inCallState.setBluetoothChecked(true);
		
					if(defaultMode == EFreePhoneCallMediaMode.BLUETOOTH)
					{
						inCallState.setAudioMode(EFreePhoneCallMediaMode.BLUETOOTH);
						this.routeCallToBluetooth(callId);
					}
				}
				
				// Acquired even if no cache entry was loaded.
				m_CallWakeLock.acquire(callId);
				
				// Mutes the notification stream only when its volume is non-zero; call end and
				// stop unmute it.
				if(m_AudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
				{
					m_AudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
				}				
			}
		}
		
		// Holds the new call id when the adapter set one.
		return outputParamCallId.getValue();
	}
}
//------------------------------------------------------------------------------
