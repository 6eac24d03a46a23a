package com.fennebex.helper;

import android.content.Context;
import android.os.PowerManager;

import com.fennebex.id.CallId;

/**
 * Keeps the device awake while a call runs: acquired when a call connects, let go when it ends.
 */
public class CallWakeLock
{
	private final PowerManager.WakeLock m_WakeLock;

	public CallWakeLock(Context _context)
	{
		PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
		m_WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fennebex:call");
		// Not reference counted: any number of acquire calls is undone by one release.
		m_WakeLock.setReferenceCounted(false);
	}

	public synchronized void acquire(CallId _callId)
	{
		m_WakeLock.acquire();
	}

	/**
	 * May be called any number of times; a lock not held is left alone.
	 */
	public synchronized void reset()
	{
		if (m_WakeLock.isHeld())
		{
			m_WakeLock.release();
		}
	}
}
