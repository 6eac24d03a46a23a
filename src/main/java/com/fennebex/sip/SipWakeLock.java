package com.fennebex.sip;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock held while the SIP stack runs; close() lets it go.
 */
public class SipWakeLock
{
	private final PowerManager.WakeLock m_WakeLock;

	public SipWakeLock(Context _context)
	{
		PowerManager powerManager = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
		m_WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fennebex:sip");
		// Not reference counted, so one close() lets go however often acquire ran.
		m_WakeLock.setReferenceCounted(false);
	}

	public synchronized void acquire()
	{
		m_WakeLock.acquire();
	}

	public synchronized void close()
	{
		if (m_WakeLock.isHeld())
		{
			m_WakeLock.release();
		}
	}
}
