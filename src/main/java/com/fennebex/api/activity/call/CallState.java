/*
 * Holds the display data and live status of one call (hold, mute, audio mode, number pad, status,
 * elapsed time and queued DTMF tones) and notifies registered CallStateUpdatedEvent handlers when
 * these change. Setters compare the old and new values and fire only on a real change, and most of
 * them throw when not on the main looper's thread. Elapsed time is anchored:
 * setFetchedCallTimeElapsed records a fetched value and its time, and
 * updateDisplayCallTimeWithDate adds the seconds passed since then, until that anchor is older
 * than the re-fetch interval. dispose drops the name, image, tones and handlers and resets the
 * status.
 */
package com.fennebex.api.activity.call;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;

import com.fennebex.definitions.EFreePhoneCallMediaMode;
import com.fennebex.definitions.EFreePhoneCallMediaMute;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class CallState implements Disposable
{
	/**
	 * In milliseconds, so a fetch older than 30 s has to be repeated.
	 */
	private static final int REFETCH_CALL_TIME_INTERVAL = 30 * 1000;
	//
	// Static Constants
	//
	public enum EInCallStatus
	{
		NULL,
		CONNECTING,
		CALLING,
		ANSWERING,
		BUSY,
		CONNECTED,
		ENDING,
		FAILED,
		NO_SIP,
		ENDED
	}
		
	public interface CallStateUpdatedEvent
	{
		/**
		 * _isHoldStateUpdate is true only when fired from setOnHold.
		 */
		public void onCallStateUpdated(CallState _callState, boolean _isHoldStateUpdate);
		
		public void onCallNumberPadUpdated(CallState _callState);
		
		public void onCallTimeElapsedUpdated(CallState _callState);
	}
	
	//
	// Member Variables
	// 
	private final CallId m_CallId;
	private String m_DisplayName;
	private PhoneNumber m_PhoneNumber;
	private boolean m_OnHold = false;
	private EFreePhoneCallMediaMute m_MediaMute = EFreePhoneCallMediaMute.UNMUTED;
	private EFreePhoneCallMediaMode m_AudioMode = EFreePhoneCallMediaMode.NONE;
	private boolean m_OnNumberPad = false;
	private Drawable m_InCallImage;
	/**
	 * Guarded by synchronizing on the vector itself; the fire methods iterate a copy, so a handler
	 * may add or remove handlers during its callback.
	 */
	private Vector<CallStateUpdatedEvent> m_InCallStateHandler = new Vector<CallStateUpdatedEvent>();
	private EInCallStatus m_InCallStatus;
	private Date m_LastTimeCallTimeFetched;
	private int m_DisplayCallTimeElapsed; // This is the number that is displayed.
	private int m_FetchedCallTimeElapsed; // This is the number that was last fetched.
	private int m_AutoDialerTimeElapsed; // Time elapsed since auto dial mode started.
	private Date m_EndCallTimeRequested; // This is when the end call was requested. Set only once. If it is null, an end call was never requested.
	private boolean m_HoldPending;
	private ArrayList<String> m_ExtraDTMFTones;
	private boolean m_Activated;
	
	private boolean m_BluetoothChecked;
	
	private boolean m_AudioSourceMenuShown;
	
	//
	// Constructors and Lifecycle.
	//
	public CallState(CallId _callId, PhoneNumber _phoneNumber, String _displayName, Drawable _incallImage)
	{
		this.m_CallId = _callId;
		this.m_PhoneNumber = _phoneNumber;
		this.m_DisplayName = _displayName;
		this.m_InCallImage = _incallImage;
		this.m_InCallStatus = EInCallStatus.NULL;
		this.m_DisplayCallTimeElapsed = 0;
		this.m_FetchedCallTimeElapsed = 0;
		this.m_LastTimeCallTimeFetched = null;
		this.m_EndCallTimeRequested = null;
		this.m_AutoDialerTimeElapsed = 0;
		this.m_ExtraDTMFTones = new ArrayList<String>();
		this.m_Activated = false;
	}
	
	//
	// Accessors
	//
	public CallId getCallId() { return m_CallId; }
	public String getDisplayName() { return m_DisplayName; }
	public PhoneNumber getPhoneNumber() { return m_PhoneNumber; }
	public boolean isOnHold() { return m_OnHold; }
	public void setOnHold(boolean _onHold) 
	{
		checkIsMainThread();
		boolean oldOnHold = m_OnHold;
		m_OnHold = _onHold;
		
		// Going on hold clears the pending flag; leaving hold keeps it as it was.
		if(_onHold)
			setHoldPending(false);
		
		if(oldOnHold != _onHold)
			fireCallStateUpdatedEvent(true);
	}
	
	public EFreePhoneCallMediaMute getMediaMute() { return m_MediaMute; }
	public void setMediaMute(EFreePhoneCallMediaMute _onMute) 
	{
		checkIsMainThread();
		EFreePhoneCallMediaMute oldOnMute = m_MediaMute;
		m_MediaMute = _onMute;
		if(_onMute != oldOnMute)
			fireCallStateUpdatedEvent(false);
	}
	
	public EFreePhoneCallMediaMode getAudioMode() { return m_AudioMode; }
	public void setAudioMode(EFreePhoneCallMediaMode _audioMode) 
	{
		checkIsMainThread();
		EFreePhoneCallMediaMode oldAudioMode = m_AudioMode;
		m_AudioMode = _audioMode;
		if(oldAudioMode != _audioMode)
			fireCallStateUpdatedEvent(false);
	}
		
	public boolean isOnNumberPad() { return m_OnNumberPad; }
	public void setOnNumberPad(boolean _onNumberPad) 
	{
		checkIsMainThread();
		boolean oldOnNumberPad = m_OnNumberPad;
		m_OnNumberPad = _onNumberPad;
		if(oldOnNumberPad != _onNumberPad)
			fireCallNumberPadUpdatedEvent();
	}
	
	public Drawable getInCallImage() { return m_InCallImage; }

	public int getDisplayCallTimeElapsed() { return m_DisplayCallTimeElapsed; }
	private void setDisplayCallTimeElapsed(int _displayCallTimeElapsed)
	{
		checkIsMainThread();
		int oldCallTimeElapsed = m_DisplayCallTimeElapsed;
		m_DisplayCallTimeElapsed = _displayCallTimeElapsed;
		if(oldCallTimeElapsed != _displayCallTimeElapsed && !this.isOnHold())
			fireCallTimeElapsedUpdatedEvent(); // not fired while on hold.
	}
	
	/**
	 * when we fetch call time elapsed, we know the time when we fetched it.
	 */
	public void setFetchedCallTimeElapsed(int _fetchedCallTimeElapsed, Date _dateSet)
	{
		// For the date that we last fetched.
		this.m_LastTimeCallTimeFetched = _dateSet;
		// For the value in seconds.
		this.m_FetchedCallTimeElapsed = _fetchedCallTimeElapsed;
		// Set the display value so that later updates count from this point.
		this.setDisplayCallTimeElapsed(_fetchedCallTimeElapsed);
	}
	
	private boolean requiresNewCallTimeFetch(Date _dateSet)
	{
		// _dateSet must not be null once a fetch is stored. The gap must exceed 30,000 ms, so
		// exactly 30,000 ms still counts as fresh.
		return m_LastTimeCallTimeFetched == null ||
			   _dateSet.getTime() - m_LastTimeCallTimeFetched.getTime() > REFETCH_CALL_TIME_INTERVAL;
	}
	
	/**
	 * returns false if the call time must be fetched again, because nothing was fetched yet
	 * or the last fetch is older than the re-fetch interval.
	 */
	public boolean updateDisplayCallTimeWithDate(Date _dateSet)
	{
		boolean updated = false;
		
		if(!this.requiresNewCallTimeFetch(_dateSet))
		{
			updated = true;
			// seconds elapsed since the last fetch.
			int diffInSeconds = (int) (_dateSet.getTime() - m_LastTimeCallTimeFetched.getTime())/ 1000;
			this.setDisplayCallTimeElapsed(m_FetchedCallTimeElapsed + diffInSeconds);
		}
		
		return updated;
	}
	
	public int getAutoDialerTimeElapsed() { return m_AutoDialerTimeElapsed; }
	public void incrementAutoDialerTimeElapsed()
	{
		// Not thread-checked and fires no event; the count is only read back through
		// getAutoDialerTimeElapsed.
		++m_AutoDialerTimeElapsed;
	}
	
	public EInCallStatus getInCallStatus() { return m_InCallStatus; }
	public void setInCallStatus(EInCallStatus _inCallStatus)
	{ 
		// Handlers are notified on the main thread.
		checkIsMainThread();
		EInCallStatus oldInCallStatus = this.m_InCallStatus;
		m_InCallStatus = _inCallStatus;
		
		// Setting the same status again neither logs nor notifies.
		if (oldInCallStatus != _inCallStatus)
		{
			Log.d("CALLSTATE", "In Call State Changed To " + _inCallStatus);
			fireCallStateUpdatedEvent(false);
		}
	}
	
	public boolean isHoldPending() {
		return m_HoldPending;
	}

	public void setHoldPending(boolean _holdPending) {
		checkIsMainThread();
		this.m_HoldPending = _holdPending;
	}
	
	public void addInCallStateHandler(CallStateUpdatedEvent _handler)
	{
		this.addInCallStateHandler(_handler, false);
	}
	
	public void addInCallStateHandler(CallStateUpdatedEvent _handler, boolean _atStart)
	{
		synchronized (m_InCallStateHandler)
		{
			// A handler already present is not added again, even with _atStart, so it keeps its
			// position.
			if (!m_InCallStateHandler.contains(_handler))
			{
				if(_atStart)
					m_InCallStateHandler.insertElementAt(_handler, 0);
				else
					m_InCallStateHandler.add(_handler);
			}
		}
	}
	
	private Vector<CallStateUpdatedEvent> getHandlers() {
		synchronized (m_InCallStateHandler) {
			return new Vector<CallStateUpdatedEvent>(m_InCallStateHandler);
		}
	}
	
	public void removeInCallStateHandler(CallStateUpdatedEvent _handler)
	{
		synchronized (m_InCallStateHandler)
		{
			m_InCallStateHandler.remove(_handler);
		}
	}	
	
	public void fireCallStateUpdatedEvent(boolean _isHoldStateUpdate)
	{
		for(CallStateUpdatedEvent e : this.getHandlers())
		{
			e.onCallStateUpdated(this, _isHoldStateUpdate);
		}
	}
	
	public void fireCallNumberPadUpdatedEvent()
	{
		for(CallStateUpdatedEvent e : this.getHandlers())
		{
			e.onCallNumberPadUpdated(this);
		}
	}
	
	public void fireCallTimeElapsedUpdatedEvent()
	{
		for(CallStateUpdatedEvent e : this.getHandlers())
		{
			e.onCallTimeElapsedUpdated(this);
		}
	}
	
	public boolean isActivated() 
	{
		return this.m_Activated;
	}
	public synchronized void setActivated(boolean _activated) 
	{
		this.m_Activated = _activated;
	}
	//
	// Interface Implementations for Disposable
	//
	@Override
	public void dispose()
	{
		m_DisplayName = null;
		m_InCallImage = null;
		m_InCallStatus = EInCallStatus.NULL;
		// With the handlers cleared, later changes on a disposed state notify no one; the tone
		// list returned earlier by getExtraDTMFTones is emptied too.
		m_ExtraDTMFTones.clear();
		this.m_InCallStateHandler.clear();
	}
	
	public boolean isBluetoothChecked() 
	{
		return m_BluetoothChecked;
	}

	public synchronized void setBluetoothChecked(boolean _bluetoothChecked) 
	{
		this.m_BluetoothChecked = _bluetoothChecked;
	}
	
	public boolean isAudioSourceMenuShown()
	{
		return m_AudioSourceMenuShown;
	}
	
	public void setAudioSourceMenuShown(boolean _audioSourceMenuShown)
	{
		this.m_AudioSourceMenuShown = _audioSourceMenuShown;
	}
	
	public void initializeDtmfTones(String _extraDtmf)
	{
		ArrayList<String> dtmf = new ArrayList<String>();
		
		// For example, "12,3" gives "1", "2", "", "", "3".
		for(int i=0; i<_extraDtmf.length(); i++)
		{
			char theChar = _extraDtmf.charAt(i);
			
			// A comma becomes a pause of two empty tones, every other character is sent as is.
			if(theChar == ',')
			{
				dtmf.add("");
				dtmf.add("");
			}
			else
			{
				dtmf.add(theChar + "");
			}
		}
		
		// Replaces the list instead of appending to it, so a second call discards the earlier
		// tones.
		m_ExtraDTMFTones = dtmf;
	}
	
	public ArrayList<String> getExtraDTMFTones()
	{
		// Returns the internal list itself, so changes the caller makes affect this state.
		return m_ExtraDTMFTones;
	}
	
	private static void checkIsMainThread() 
	{
		final Thread mainThread = Looper.getMainLooper().getThread();
		if (mainThread != Thread.currentThread()) 
		{
			throw new RuntimeException(
					"This must be called from within the main thread");
		}
	}

	public Date getEndCallTimeRequested() {
		return m_EndCallTimeRequested;
	}

	public void setEndCallRequested()
	{
		// Only the first request is recorded; later calls keep the original time.
		if(m_EndCallTimeRequested == null)
			m_EndCallTimeRequested = new Date();
	}
}
