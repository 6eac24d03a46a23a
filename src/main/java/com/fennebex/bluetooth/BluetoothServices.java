/*
 * Picks one concrete Bluetooth audio implementation at runtime and keeps it as a process-wide
 * singleton. getInstance appends a suffix to this class's own name according to the device's API
 * level, loads that class reflectively, and calls construct, which stores the context and then
 * runs the subclass's init hook. dispose undoes this in order: audio is forced off, the turned-on
 * handler is dropped, tearDown runs while the context is still set, and the static instance is
 * cleared so the next getSingletonInstance builds a fresh one. Subclasses report audio changes
 * through notifyBluetoothTurnedOn and show messages through displayToast.
 */
package com.fennebex.bluetooth;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.fennebex.events.BluetoothTurnedOnEventHandler;
import com.fennebex.helper.ApiLevel;
import com.fennebex.helper.DeviceHelper;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.Disposable;

public abstract class BluetoothServices implements Disposable
{
    //******************************************** private/protected attributes ******************************************
    static private BluetoothServices     s_Instance          = null;
    /**
     * Only one listener is held; each set replaces the previous one, and null turns notification
     * off.
     */
    private BluetoothTurnedOnEventHandler m_BluetoothTurnedOnEventHandler;

    /**
     * Null before construct and after dispose; displayToast checks it when its task runs.
     */
    private Context                      m_Context           = null;
    
    //******************************************** public methods ******************************************

    public static BluetoothServices getSingletonInstance(final Context _context)
    {
        // Later calls return the existing instance and ignore the context they pass.
        if (s_Instance == null)
        {
            s_Instance = getInstance(_context);
        }

        return s_Instance;
    }

    private static BluetoothServices getInstance(final Context _context)
    {
        // The tests run newest first, so a device passing several gets the newest suffix; for
        // example, when isIceCreamAndNewer is true the name becomes
        // com.fennebex.bluetooth.BluetoothServicesIceCream.
        String className = BluetoothServices.class.getName();
        
        if (DeviceHelper.isIceCreamAndNewer())
        {
            className += "IceCream";
        }
        else if (DeviceHelper.isHoneyCombAndNewer())
        {
            className += "HoneyComb";
        }
        else if (ApiLevel.getLevel() >= Build.VERSION_CODES.FROYO)
        {
            className += "New";
        }
        else
        {
            className += "Old";
        }
        
        try
        {
            // The named class must extend BluetoothServices and have an accessible no-argument
            // constructor, since asSubclass and newInstance throw otherwise.
            final Class<? extends BluetoothServices> wrappedClass = Class.forName(className).asSubclass(BluetoothServices.class);
            final BluetoothServices instance = wrappedClass.newInstance();
            instance.construct(ContextHelper.toApplicationContext(_context));
            return instance;
        }
        catch (Exception e)
        {
            // Any failure, including an exception thrown from the subclass init, becomes an
            // IllegalStateException and s_Instance stays null, so a later call tries again.
            throw new IllegalStateException(e);
        }
    }
    
    private final void construct(final Context _context)
    {
        // The context must be stored before init, because subclass init implementations call
        // getContext.
        m_Context = _context;
        
        init();
    }
    
    @Override
    public final void dispose()
    {
        // Turning audio off first, with the teardown flag set, still reaches the handler and the
        // context; the handler is cleared afterwards, so notifications from tearDown or later go
        // nowhere.
        setBluetoothOn(false, false, true);
        
        m_BluetoothTurnedOnEventHandler = null;
        
        tearDown();
        
        m_Context = null;
        s_Instance = null;
    }
    
    //******************************************** protected methods *******************************************
    protected final Context getContext()
    {
        return m_Context;
    }
    
    protected final void displayToast(final int _resourceId)
    {
        // The toast is posted to the main thread and the context is read when the task runs, so a
        // dispose in between suppresses it.
        MainTaskHelper.executeOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_Context != null)
                {
                    Toast.makeText(m_Context, _resourceId, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /*******************************************************************************
     * Function: setBluetoothTurnedOnEventHandler
     * Parameters: BluetoothTurnedOnEventHandler bluetoothTurnedOnEventHandler
     ******************************************************************************/
    public void setBluetoothTurnedOnEventHandler(final BluetoothTurnedOnEventHandler _bluetoothTurnedOnEventHandler)
    {
        m_BluetoothTurnedOnEventHandler = _bluetoothTurnedOnEventHandler;
    }
    
    /*******************************************************************************
     * Function: notifyBluetoothTurnedOn
     * Parameters: boolean turnedOn, boolean forced
     ******************************************************************************/
    protected void notifyBluetoothTurnedOn(final boolean _turnedOn, final boolean _forced)
    {
        // Reading the field once means a concurrent set to null between the check and the call
        // cannot cause a NullPointerException.
        final BluetoothTurnedOnEventHandler handler = m_BluetoothTurnedOnEventHandler;
        if (handler != null)
        {
            handler.onBluetoothTurnedOn(_turnedOn, _forced);
        }
    }
    
    //////////////////////////////////////// INTERFACE ////////////////////////////////////////
    /**
     * return boolean whether or not bluetooth is connected
     */
    public abstract boolean isBluetoothAvailable();
    
    /**
     * @return true if bluetooth audio is on, taking into account the app preference if necessary
     */
    public abstract boolean isBluetoothScoOn();

    /**
     * @return true if bluetooth preference is enabled
     */
    public abstract boolean isBluetoothPreferenceEnabled();

    /**
     * Turn Bluetooth audio on or off
     */
    public abstract void setBluetoothOn(boolean _on, boolean _turnOnSync, boolean _byAudioTearDown);
    
    /**
     * Subclasses rebuild their tracked device list from the current headset connections here.
     */
    public abstract void refreshConnectedBluetoothDevices();
    
    //////////////////////////////////////// Life cycle INTERFACE ////////////////////////////////////////
    protected abstract void init();
    /**
     * init runs once from construct after the context is set; tearDown runs from dispose before it
     * is cleared.
     */
    protected abstract void tearDown();
}
