/*
 * Keeps a registry of CallState objects keyed by CallId, plus one "active in-call" state that
 * loadActiveCall sets to each entry it creates. loadActiveCall returns the stored entry for a
 * known id; otherwise it builds a CallState from the number, name, a generated image and any DTMF
 * extras, stores it and makes it the in-call state. The map methods throw unless called on the
 * main looper's thread, while reset and the in-call accessors are synchronized instead. Removing
 * or resetting disposes the CallState objects, so callers must not keep using them afterwards.
 */
package com.fennebex.api.activity.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.ContactImageGenerator;
import com.fennebex.utils.Disposable;
import com.fennebex.utils.StringUtils;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class CallCache implements Disposable
{	
	//
	// Member Variables
	//
	private CallState M_ACTIVE_INCALL_STATE;
	private Hashtable<CallId, CallState> M_ACTIVE_CALLS = new Hashtable<CallId, CallState>();
	
	public synchronized void reset()
	{
		this.M_ACTIVE_INCALL_STATE = null;
		
		// The map is emptied before any state is disposed, so disposal works from this copy.
		Hashtable<CallId, CallState> copiedCallValues = new Hashtable<CallId, CallState>(this.M_ACTIVE_CALLS);
		this.M_ACTIVE_CALLS.clear();
		for(CallState callState : copiedCallValues.values())
		{
			callState.dispose();
		}
	}
	
	public synchronized CallState getActiveInCallState() 
	{
		return this.M_ACTIVE_INCALL_STATE;
	}

	public synchronized void setActiveInCallState(CallState _activeInCallState) 
	{
		M_ACTIVE_INCALL_STATE = _activeInCallState;
	}
	
	//
	// Methods
	//
	public int activeCallCount()
	{
		checkIsMainThread();
		return this.M_ACTIVE_CALLS.size();
	}

	public CallState getActiveCall(CallId _callId)
	{
		checkIsMainThread();
		return _callId == null ? null : this.M_ACTIVE_CALLS.get(_callId);
	}
	
	public Collection<CallState> activeCallValues()
	{
		checkIsMainThread();
		// Returns the table's live view, not a copy, so later puts and removes show through it.
		return this.M_ACTIVE_CALLS.values();
	}
	
	public Collection<CallId> activeCallIds()
	{
		checkIsMainThread();
		return this.M_ACTIVE_CALLS.keySet();
	}
	
	/**
	 * Copies the ids so the caller can iterate while calls are removed; the main-thread check runs
	 * inside activeCallIds.
	 */
	public Vector<CallId> getActiveCallIds()
	{
		return new Vector<CallId>(this.activeCallIds());
	}
	
	public void removeActiveCall(CallId _callId)
	{
		checkIsMainThread();
		
		CallState callState = this.getActiveCall(_callId);
		
		// Compares ids by value, as the map does, so an equal CallId clears the in-call state too.
		if (this.M_ACTIVE_INCALL_STATE != null && this.M_ACTIVE_INCALL_STATE.getCallId().equals(_callId))
			this.M_ACTIVE_INCALL_STATE = null;
		
		this.M_ACTIVE_CALLS.remove(_callId);
		
		if (callState != null)
			callState.dispose();
	}
	
	public void putActiveCall(CallState _incallState)
	{
		checkIsMainThread();
		// An existing id is replaced without disposing the old state.
		this.M_ACTIVE_CALLS.put(_incallState.getCallId(), _incallState);
	}
	
	public CallState loadActiveCall(Context _context,
			CallId _callId, PhoneNumber _phoneNumber, String _name, OutboundCallExtras _outboundCallExtras)
	{
		checkIsMainThread();
		if (_callId == null)
			return null;
		
		// For a known id the stored state is returned unchanged, and the number, name and extras
		// passed in are ignored.
		CallState inCallState = this.getActiveCall(_callId);
		if (inCallState == null)
		{
			String name = "", extraDTMF = null;
			Drawable image = null;
			
			if(_outboundCallExtras != null)
			{
				if(!StringUtils.isNullBlankOrEmpty(_outboundCallExtras.getCallDTMFExtras()))
					extraDTMF = _outboundCallExtras.getCallDTMFExtras();
				// The extras are cleared once read, even when they held no DTMF.
				_outboundCallExtras.clear();
			}
			
			if (!PhoneNumber.isNullOrEmpty(_phoneNumber))
			{
				// The formatted number is the default display name and a non-blank _name replaces
				// it; with a null or empty number the name stays "".
				name = PhoneNumberUtils.formatNumber(_phoneNumber.getInnerId());
				
				if (!StringUtils.isNullBlankOrEmpty(_name))
				{
					name = _name;
				}
				else if (!StringUtils.isNullBlankOrEmpty(_name))
				{
					name = _name;
				}	
			}
			
			// check if contact image was set or not
			// if not, fetch generated image
			if(image == null)
				image = ContactImageGenerator.getDefaultImageForContact(_context, name, true);
			
			inCallState = new CallState(_callId, _phoneNumber, name, image);
			if (!StringUtils.isNullBlankOrEmpty(extraDTMF))
				inCallState.initializeDtmfTones(extraDTMF);
			
			this.putActiveCall(inCallState);
			// Each newly created call becomes the in-call state, replacing any earlier one.
			this.setActiveInCallState(inCallState);
		}
		
		return inCallState;
	}
	
	public CallState loadActiveCall(Context _context,
			CallId _callId, PhoneNumber _phoneNumber, String _name)
	{
		return loadActiveCall(_context, _callId, _phoneNumber, _name, null);
	}
	
	@Override
	public void dispose()
	{
		reset();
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
}
