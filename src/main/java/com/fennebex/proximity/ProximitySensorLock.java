/*
 * Manages a wake lock that turns the screen off when something is near the proximity sensor, for
 * example during a call. initialize must run first: it checks once, by reflection, whether
 * PowerManager supports the proximity level and stores the result in static state. Instances
 * created before that, or on devices without support, never get a wake lock, and acquire on them
 * returns false. Each instance owns a lock that is not reference counted and an m_IsHeld flag, so
 * repeated acquire or release calls do nothing until the state changes. close releases the lock
 * before dropping it.
 */
package com.fennebex.proximity;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.fennebex.utils.ContextHelper;

import java.lang.reflect.Method;

public class ProximitySensorLock
{
    private static boolean s_IsProximitySensorLockSupported = false;
    private static boolean s_IsInitialized = false;
    /**
     * Value of PROXIMITY_SCREEN_OFF_WAKE_LOCK, read by reflection in initialize and later passed
     * as the wake lock level.
     */
    private static int s_WakeLockKey;

    private PowerManager.WakeLock m_ProximitySensorWakeLock;
    private boolean m_IsHeld;
    /**
     * This field is static but is set per instance: each constructor that builds a lock overwrites
     * it with the release(int) method found on that lock's class.
     */
    private static Method m_SuperReleaseMethod;

    public static void initialize(Context _context)
    {
        if(!s_IsInitialized)
        {
            PowerManager pman = (PowerManager)ContextHelper.toApplicationContext(_context).getSystemService(Context.POWER_SERVICE);
            if(pman != null)
            {
                try
                {
                	Class<?> pmanClass = pman.getClass();
                    s_WakeLockKey = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
                    boolean supportProximity;
                    // Before API 17, support is read from a bit mask of supported flags; from API
                    // 17 on, isWakeLockLevelSupported answers directly.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                    	Method levelSupportedMethod = pmanClass.getDeclaredMethod("isWakeLockLevelSupported", Integer.TYPE);
                    	supportProximity = (Boolean)levelSupportedMethod.invoke(pman,s_WakeLockKey);
                    }
                    else
                    {
                    	Method supportedWakeLockFlagsMethod = pmanClass.getDeclaredMethod("getSupportedWakeLockFlags");
                        int supportedFlags = ((Integer)supportedWakeLockFlagsMethod.invoke(pman)).intValue();
                        // For example, a key of 0x20 and a mask of 0x21 give 0x20, so support is
                        // true; a mask of 0x01 gives 0, so support is false.
                        if((s_WakeLockKey & supportedFlags) != 0)
                            supportProximity = true;
                        else
                        	supportProximity = false;
                    }
                    if(supportProximity)
                        s_IsProximitySensorLockSupported = true;
                }
                catch(Exception e) { }
            }
            // This flag is set even when the service is missing or reflection throws. A failed
            // check is therefore never retried, and support stays false.
            s_IsInitialized = true;
        }
    }

    public  ProximitySensorLock(Context _context)
    {
        if(s_IsProximitySensorLockSupported)
        {
            PowerManager pman = (PowerManager)ContextHelper.toApplicationContext(_context).getSystemService(Context.POWER_SERVICE);
            if(pman != null)
            {
                try
                {
                    m_ProximitySensorWakeLock = pman.newWakeLock(s_WakeLockKey, "ProximityWakeLock."+_context.getClass().getName());
                    if(m_ProximitySensorWakeLock != null)
                    {
                        // Because the lock is not reference counted, one release frees it no
                        // matter how many acquires ran; m_IsHeld still limits acquire to once.
                        m_ProximitySensorWakeLock.setReferenceCounted(false);
                        m_SuperReleaseMethod = m_ProximitySensorWakeLock.getClass().getDeclaredMethod("release", Integer.TYPE);
                    }
                }
                catch(Exception e) { }
            }
        }
    }
    
    public boolean isProximityWakeLockEnabled()
    {
    	return (m_ProximitySensorWakeLock != null);
    }

    public static boolean isProximityWakeLockSupported()
    {
    	return s_IsProximitySensorLockSupported;
    }

    public void close()
    {
    	release();
    	// With the lock nulled, later acquire calls return false and isProximityWakeLockEnabled
    	// reports false.
    	m_ProximitySensorWakeLock = null;
    }

    public boolean acquire()
    {
    	boolean result;
        // Returns true only when this call actually took the lock. A second acquire while the lock
        // is held returns false and leaves the lock alone.
        if(m_ProximitySensorWakeLock != null && !m_IsHeld)
        {
            m_ProximitySensorWakeLock.acquire();
            result = m_IsHeld = true;
        }
        else
            result = false;

		return result;
    }

    public void release()
    {
        if(m_ProximitySensorWakeLock != null && m_IsHeld)
        {
            if(m_SuperReleaseMethod != null)
            {
                try
                {
                	// Calls release(int) with the wait-for-no-proximity flag before the plain
                	// release; failures are ignored and the plain release still runs.
                	m_SuperReleaseMethod.invoke(m_ProximitySensorWakeLock,new Object[] { Integer.valueOf(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY) });
                }
                catch(Exception e) { }
            }
            m_ProximitySensorWakeLock.release();
            m_IsHeld = false;
        }
    }
}
