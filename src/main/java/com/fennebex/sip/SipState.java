/*
 * Keeps each call's name and number keyed by CallId, locking on the map for every access, plus
 * pending audio reset and start reasons that only the thread that set them can read. SipService
 * passes one instance to every adapter call. reset empties the calls and the pending reset reason.
 */
package com.fennebex.sip;

import com.fennebex.definitions.EAudioResetReason;
import com.fennebex.definitions.EAudioStartReason;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;

import java.io.Serializable;
import java.util.HashMap;

public class SipState implements Serializable {

	/**
	 * An immutable name and number pair per call.
	 */
	private static class SipCallData implements Serializable
	{
		private final String m_Name;
		private final PhoneNumber m_SipCallDataPhoneNumber;
		
		public SipCallData(String _name, PhoneNumber _phoneNumber)
		{
			m_Name = _name;
			m_SipCallDataPhoneNumber = _phoneNumber;
		}
	}
	
	/**
	 * Stores the thread that set the reason, so getAudioResetReason can answer only that thread.
	 */
	private class AudioResetItem
	{
		private EAudioResetReason m_resetReason;
		private Thread m_requestThread;
		
		public EAudioResetReason getResetReason() { return m_resetReason; }
		public Thread getRequestThread() { return m_requestThread; }

		public AudioResetItem(EAudioResetReason _resetReason)
		{
			m_resetReason = _resetReason;
			m_requestThread = Thread.currentThread();
		}
	}
	
	private class AudioStartItem
	{
		private EAudioStartReason m_startReason;
		private Thread m_requestThread;
		
		public EAudioStartReason getStartReason() { return m_startReason; }
		public Thread getRequestThread() { return m_requestThread; }

		public AudioStartItem(EAudioStartReason _startReason)
		{
			m_startReason = _startReason;
			m_requestThread = Thread.currentThread();
		}
	}
	
	private static final long serialVersionUID = 7643080165503886208L;
	
	/**
	 * Every read and write locks on this map, so the adapter's threads and the service's threads
	 * see a consistent view.
	 */
	private HashMap<CallId, SipCallData> m_CallData = new HashMap<CallId, SipCallData>();
	/**
	 * The pending reasons are tied to the thread that set them, so they are not serialized.
	 */
	private transient AudioResetItem m_AudioResetReason;
	private transient AudioStartItem m_AudioStartReason;
	
	public SipState() 
	{
		reset();
	}
	
	public void reset()
	{
		this.m_AudioResetReason = null;
		
		synchronized(m_CallData)
		{
			m_CallData.clear();			
		}		
	}
	
	public void addCall(CallId _callId, String _name, PhoneNumber _phoneNumber)
	{
		synchronized(m_CallData)
		{
			// A duplicate id is ignored, and the first name and number stay.
			if(!m_CallData.containsKey(_callId))
			{
				m_CallData.put(_callId, new SipCallData(_name, _phoneNumber));				
			}
		}
	}
	
	public void removeCall(CallId _callId)
	{
		synchronized(m_CallData)
		{
			m_CallData.remove(_callId);
		}	
	}
		
	public PhoneNumber getCallerOrCalleePhoneNumber(CallId _callId)
	{
		synchronized(m_CallData)
		{
			PhoneNumber result = null;
			
			// An unknown id gives null, and so does an entry stored with a null number.
			if(m_CallData.containsKey(_callId))
			{
				result = m_CallData.get(_callId).m_SipCallDataPhoneNumber;
			}
			
			return result;
		}			
	}
	
	public int getCallDataCount()
	{
		synchronized(m_CallData)
		{
			return m_CallData.size();
		}			
	}
	
	public String getCallerOrCalleePhoneName(CallId _callId)
	{
		synchronized(m_CallData)
		{
			String result = null;
			
			if(m_CallData.containsKey(_callId))
			{
				result = m_CallData.get(_callId).m_Name;
			}
			
			return result;			
		}			
	}
	
	public EAudioResetReason getAudioResetReason() 
	{ 		
		AudioResetItem resetItem = m_AudioResetReason;
		EAudioResetReason reason = EAudioResetReason.Undefined;
		
		// Any other thread gets Undefined: a reason set on thread A and read on thread B returns
		// Undefined.
		if(resetItem != null && resetItem.getRequestThread() == Thread.currentThread())
		{
			reason = resetItem.getResetReason();
		}
		
		return reason;
	}
	
	public EAudioStartReason getAudioStartReason() 
	{ 		
		AudioStartItem startItem = m_AudioStartReason;
		EAudioStartReason reason = EAudioStartReason.Undefined;
		
		// Works like getAudioResetReason: only the thread that set the start reason sees it.
		if(startItem != null && startItem.getRequestThread() == Thread.currentThread())
		{
			reason = startItem.getStartReason();
		}
		
		return reason;
	}
	
	public void setAudioResetReason(EAudioResetReason _audioResetReason)
	{
		// Replaces any earlier reason and binds it to the calling thread.
		m_AudioResetReason = new AudioResetItem(_audioResetReason);
	}
	
	public void setAudioStartReason(EAudioStartReason _audioStartReason)
	{
		m_AudioStartReason = new AudioStartItem(_audioStartReason);
	}
		
	public void clearAudioResetReason()
	{
		m_AudioResetReason = null;			
	}
}
