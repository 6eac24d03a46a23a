/*
 * Tracks the proximity sensor and turns its distance readings into INSIDE, OUTSIDE or UNAVAILABLE
 * states, notifying one handler whenever the state changes. start registers a listener whose
 * readings go through getProximitySensorState, which compares the latest distance with
 * PROXIMITY_THRESHOLD and fires the change event. reset unregisters the listener, forgets the last
 * reading and forces OUTSIDE; dispose also drops the manager, sensor, context and handler. The
 * listener callback and callers of getProximitySensorState share the stored state and the last
 * reading, and either one can fire the event.
 */
package com.fennebex.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.fennebex.definitions.EFreePhoneProximitySensorState;
import com.fennebex.events.ProximitySensorStateChangedEventHandler;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.Disposable;

public class ProximitySensorServices implements Disposable
{
    /** Field <c>m_Context</c> */
    private Context m_Context;

    /** Field <c>m_SensorManager</c> */
    private SensorManager m_SensorManager;

    /** Field <c>m_ProximitySensor</c> */
    private Sensor m_ProximitySensor;

    private EFreePhoneProximitySensorState m_CurrentProximitySensorState;
    /**
     * -1 means no reading has arrived since construction or the last reset;
     * getProximitySensorState treats it as OUTSIDE.
     */
    private float m_CurrentProximity = -1.0f;
    /**
     * Distances below this value count as INSIDE, and distances at or above it count as OUTSIDE.
     * For example, a reading of 3.0 is OUTSIDE with the default of 1 but INSIDE once the value is
     * raised to 4.
     */
    public static float PROXIMITY_THRESHOLD = 1f;

    private ProximitySensorStateChangedEventHandler m_ProximitySensorStateChangedEventHandler = null;

    static
    {
        // Raises the threshold to 4 for one manufacturer, matched against the lower-cased
        // Build.MANUFACTURER.
        if(Build.MANUFACTURER.toLowerCase().contains("motorola"))
        {
            PROXIMITY_THRESHOLD = 4.0f;
        }
    }

    /*************************************************************************/
    /*              Implement SensorEventListener                            */
    private SensorEventListener m_SensorEventListener = new SensorEventListener()
    {
        @Override public void onSensorChanged(SensorEvent _event)
        {
            // Only the first value, the distance, is used.
            m_CurrentProximity = _event.values[0];
            getProximitySensorState(); // will update m_CurrentProximitySensorState when appropriated and provide result
        }

        @Override public void onAccuracyChanged(Sensor _sensor, int _accuracy)
        {
        }
    };
    /**
     * Prevents a second registration in start and a second unregistration in reset.
     */
    private boolean m_Registered = false;
    /************************************************************************/


    public ProximitySensorServices(Context _context)
    {
        m_Context = ContextHelper.toApplicationContext(_context);
        m_SensorManager = (SensorManager)m_Context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a proximity sensor. In that case start does nothing and the
        // state stays UNAVAILABLE.
        m_ProximitySensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        m_CurrentProximitySensorState = EFreePhoneProximitySensorState.UNAVAILABLE; // will be initialize correctly later
    }

    public void start()
    {
        if(m_ProximitySensor != null && !m_Registered)
        {
            m_SensorManager.registerListener(m_SensorEventListener, m_ProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            m_Registered = true;
        }
    }

    public void reset()
    {
        if(m_ProximitySensor != null && m_Registered)
        {
            m_SensorManager.unregisterListener(m_SensorEventListener, m_ProximitySensor);
            m_Registered = false;
            // The last distance is dropped, so the state stays OUTSIDE until a new reading arrives.
            m_CurrentProximity = -1.0f;

            // Fires only when leaving INSIDE. An UNAVAILABLE state is left as it is here and
            // changes on the next getProximitySensorState call.
            if(m_CurrentProximitySensorState == EFreePhoneProximitySensorState.INSIDE_PROXIMITY)
            {
                EFreePhoneProximitySensorState oldProximitySensorState = m_CurrentProximitySensorState;
                m_CurrentProximitySensorState = EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY;
                fireProximitySensorStateChangedEvent(oldProximitySensorState, EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY);
            }
        }
    }

    @Override public void dispose()
    {
        // reset runs first, so the listener is unregistered and a final INSIDE-to-OUTSIDE event
        // reaches the handler before the handler is cleared.
        reset();
        // With the sensor nulled, later start calls do nothing and getProximitySensorState reports
        // UNAVAILABLE.
        m_SensorManager = null;
        m_ProximitySensor = null;
        m_Context = null;
        m_ProximitySensorStateChangedEventHandler = null;
    }

    public EFreePhoneProximitySensorState getProximitySensorState()
    {
        // Without a sensor the result is always UNAVAILABLE, so the check below fires at most
        // once, when the stored state was something else.
        EFreePhoneProximitySensorState newProximitySensorState = EFreePhoneProximitySensorState.UNAVAILABLE;

        if(m_ProximitySensor != null)
        {
            newProximitySensorState = m_Registered ? EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY : EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY;

            if(m_CurrentProximity == -1.0f) // never reported
            {
                // No distance reported yet, assume nothing is near
                newProximitySensorState = EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY;
            }
            else if(m_CurrentProximity >= PROXIMITY_THRESHOLD)
            {
                newProximitySensorState = EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY;
            }
            else
            {
                newProximitySensorState = EFreePhoneProximitySensorState.INSIDE_PROXIMITY;
            }
        }

        // Check if we need to fire the Proximity Sensor Changed Event
        if(newProximitySensorState != m_CurrentProximitySensorState)
        {
            // The stored state is updated before the handler runs. A handler that queries the
            // state therefore sees the new value and does not trigger the same event again.
            EFreePhoneProximitySensorState oldProximitySensorState = m_CurrentProximitySensorState;
            m_CurrentProximitySensorState = newProximitySensorState;
            fireProximitySensorStateChangedEvent(oldProximitySensorState, newProximitySensorState);
        }
        return m_CurrentProximitySensorState;
    }

    public void setProximitySensorStateChangedEventHandler(ProximitySensorStateChangedEventHandler _handler)
    {
        m_ProximitySensorStateChangedEventHandler = _handler;
    }

    private void fireProximitySensorStateChangedEvent(EFreePhoneProximitySensorState _oldSensorState, EFreePhoneProximitySensorState _newSensorState)
    {
        // The handler is read into a local once, so the null check and the call use the same
        // handler even if it is replaced in the meantime.
        ProximitySensorStateChangedEventHandler handler = m_ProximitySensorStateChangedEventHandler;
        if(handler != null)
        {
            handler.onProximitySensorChanged(_oldSensorState, _newSensorState);
        }
    }
    
    public float getProximityThreshold(){
      //Return the configured sensitivity of the proximity sensor
    	return PROXIMITY_THRESHOLD;
    }
}
