/*
 * Variant for @TargetApi(14) that keeps the list of connected hands-free audio devices and
 * switches call audio onto SCO through AudioManager. A single receiver listens for
 * connection-state changes, which grow or shrink m_ConnectedDevices, and for SCO audio state
 * updates, which set m_BluetoothScoConnected and finish a pending turn-on. Only the headset
 * profile proxy is used: it seeds the list when it connects and is reused by
 * refreshConnectedBluetoothDevices. Devices are classified by Bluetooth class alone, and a null
 * device is never tracked.
 */
package com.fennebex.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.fennebex.api.R;

import java.util.List;
import java.util.Vector;

@TargetApi(14)
public class BluetoothServicesIceCream extends BluetoothServices
{

    /**
     * Null until init; isHandsfreeDevice checks for that, while the other methods dereference it
     * directly.
     */
    private AudioManager          m_AudioManager         = null;

    // indicates whether or not an app wants to turn on bluetooth
    private boolean               m_BluetoothSoundPending;

    /**
     * Null without Bluetooth hardware or after tearDown; isBluetoothAvailable then returns false.
     */
    private BluetoothAdapter      m_BluetoothAdapter     = null;
    /**
     * Set by a SCO connected update while devices are tracked; cleared by other SCO states, the
     * last device leaving, and tearDown.
     */
    private boolean               m_BluetoothScoConnected;

    /**
     * Null until the headset proxy connects; refresh is a no-op until then.
     */
    private BluetoothHeadset      m_BluetoothHeadset;

    /**
     * Hands-free devices currently counted; emptiness drives the toasts, availability, and whether
     * a SCO connect is accepted.
     */
    private Vector<BluetoothDevice> m_ConnectedDevices = new Vector<BluetoothDevice>();

    private BroadcastReceiver m_MediaStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context _context, final Intent _intent)
        {
            boolean connected;
            final String action = _intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                // No state extra means disconnected, so such an intent goes to removal.
                final int state = _intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
                final BluetoothDevice device = _intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // An intent without a device extra changes nothing.
                if (device != null)
                {
                    if (state == BluetoothProfile.STATE_CONNECTED)
                    {
                        if (isHandsfreeDevice(device) && !m_ConnectedDevices.contains(device))
                        {
                            // Only the first device shows the connect toast. A device already
                            // tracked, by the proxy listener or an earlier broadcast, is not stored
                            // twice.
                            connected = (m_ConnectedDevices.size() == 0);
                            
                            if (connected && isBluetoothPreferenceEnabled())
                            {
                                displayToast(R.string.bluetooth_connected);
                            }
                            
                            m_ConnectedDevices.add(device);
                        }
                    }
                    else
                    {
                        // Counting before and after the removal separates the cases: 3 to 2 is
                        // silent, 1 to 0 toasts and forces audio off, and a device never tracked
                        // gives 0 to 0 and is ignored.
                        final int nbDeviceBefore = m_ConnectedDevices.size();
                        m_ConnectedDevices.remove(device);
                        final int nbDeviceAfter = m_ConnectedDevices.size();
                        connected = (nbDeviceAfter != 0);
                        
                        // The last tracked device leaving empties the list and forces audio off.
                        if (!connected && nbDeviceBefore > 0 && isBluetoothPreferenceEnabled())
                        {
                            displayToast(R.string.bluetooth_disconnected);
                            m_BluetoothScoConnected = false;
                            // The teardown flag makes setBluetoothOn stop SCO and report the off
                            // as forced.
                            setBluetoothOn(false, false, true);
                        }
                    }
                }
            }
            else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action))
            {
                // Defaults to disconnected when the extra is absent.
                final int scoAudioState = _intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                Log.w("BluetoothNew Audio State Updated", "aa" + scoAudioState);

                // Connected only counts while at least one device is tracked.
                if (scoAudioState == AudioManager.SCO_AUDIO_STATE_CONNECTED && (m_ConnectedDevices.size() > 0))
                {
                    m_BluetoothScoConnected = true;
                    
                    // A pending asynchronous turn-on is completed here: audio is routed, the
                    // handler told, and the flag cleared.
                    if (m_BluetoothSoundPending)
                    {
                        m_AudioManager.setBluetoothScoOn(true);
                        notifyBluetoothTurnedOn(true, false);
                        m_BluetoothSoundPending = false;
                    }
                }
                else if (scoAudioState != AudioManager.SCO_AUDIO_STATE_CONNECTING)
                {
                    // Any state other than connecting lands here, including connected with an
                    // empty list; a connecting update keeps the previous value.
                    m_BluetoothScoConnected = false;
                }
            }
        }
    };

    /**
     * On connect, the proxy's current devices are scanned so headsets already connected are
     * tracked without waiting for a broadcast.
     */
    private BluetoothProfile.ServiceListener m_BluetoothServiceListener = new BluetoothProfile.ServiceListener()
    {
        public void onServiceConnected(final int _profile, final BluetoothProfile _proxy)
        {
            BluetoothHeadset headSet = (BluetoothHeadset) _proxy;
            for (final BluetoothDevice device : headSet.getConnectedDevices())
            {
                if (isHandsfreeDevice(device))
                {
                    if (!m_ConnectedDevices.contains(device))
                    {
                        // Toast only for the first tracked device.
                        if (m_ConnectedDevices.size() == 0 && isBluetoothPreferenceEnabled())
                        {
                            displayToast(R.string.bluetooth_connected);
                        }
                        
                        m_ConnectedDevices.add(device);
                    }
                }
            }
            
            // Kept for later refresh and for closing in tearDown.
            m_BluetoothHeadset = headSet;
        }

        public void onServiceDisconnected(final int _profile)
        {
        }
    };

    //******************************************** BluetoothServices implementation *******************************
    @Override
    protected void init()
    {
        // Needed first: the listeners and the receiver call isHandsfreeDevice and setBluetoothOn,
        // which use it.
        m_AudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // One receiver serves both filters; onReceive dispatches by action.
        getContext().registerReceiver(m_MediaStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

        // A RuntimeException here is swallowed, leaving whatever was already set and letting
        // construction succeed.
        try
        {
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            getContext().registerReceiver(m_MediaStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));

            if (m_BluetoothAdapter != null)
            {
                // The proxy comes back through m_BluetoothServiceListener; it is only requested
                // when an adapter exists.
                m_BluetoothAdapter.getProfileProxy(getContext(), m_BluetoothServiceListener, BluetoothProfile.HEADSET);
            }
        }
        catch (final RuntimeException e)
        {
        }
    }
    
    @Override
    protected void tearDown()
    {
        // Reset before the guarded calls so it happens even when they throw.
        m_BluetoothScoConnected = false;
        
        try
        {
            // Exceptions from unregistering or closing the proxy are ignored.
            getContext().unregisterReceiver(m_MediaStateReceiver);
            if (m_BluetoothHeadset != null && m_BluetoothAdapter != null)
            {
                m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_BluetoothHeadset);
            }
        }
        catch (Exception e)
        {
            // Intentionally blank
        }

        // Afterwards isBluetoothAvailable reports false.
        m_BluetoothAdapter = null;
    }
    
    @Override
    public boolean isBluetoothAvailable()
    {
        // Requires an enabled adapter, a non-empty device list and off-call SCO; a disabled
        // adapter gives false regardless of tracked devices.
        boolean result = false;

        if (m_BluetoothAdapter != null)
        {
            result = false;
            
            if (m_BluetoothAdapter.isEnabled())
            {
                result = m_ConnectedDevices.size() > 0;
            }
            
            // SCO must also be available off call
            result = result && m_AudioManager.isBluetoothScoAvailableOffCall();
        }

        return result;
    }

    /**
     * With _on true: route now if SCO is up, start and route at once if _turnOnSync, else start
     * SCO and wait for the receiver. With _on false: route off, notify, and stop SCO only when it
     * was up or the call is a teardown.
     */
    @Override
    public void setBluetoothOn(final boolean _on, final boolean _turnOnSync, final boolean _byAudioTearDown)
    {
        if (_on)
        {
            if (m_BluetoothScoConnected)
            {
                m_AudioManager.setBluetoothScoOn(true);
                notifyBluetoothTurnedOn(_on, false);
                m_BluetoothSoundPending = false;
            }
            else if (_turnOnSync)
            {
                m_AudioManager.startBluetoothSco();
                m_AudioManager.setBluetoothScoOn(true);
                notifyBluetoothTurnedOn(_on, false);
                m_BluetoothSoundPending = false;
            }
            else
            {
                // Set before starting SCO so the connected update finds it.
                m_BluetoothSoundPending = true;
                m_AudioManager.startBluetoothSco();
            }
        }
        else
        {
            // A late SCO connect after this cannot route audio back on.
            m_BluetoothSoundPending = false;

            final boolean isConnected = m_BluetoothScoConnected;

            m_AudioManager.setBluetoothScoOn(false);
            notifyBluetoothTurnedOn(false, _byAudioTearDown);

            // An ordinary off while SCO is still connecting does not stop it; a teardown off
            // always does.
            if (isConnected || _byAudioTearDown)
            {
                m_AudioManager.stopBluetoothSco();
            }
        }
    }

    @Override
    public boolean isBluetoothScoOn()
    {
        // True while an asynchronous start is pending, not only once AudioManager reports SCO on.
        return (m_AudioManager.isBluetoothScoOn() || m_BluetoothSoundPending) && isBluetoothPreferenceEnabled();
    }

    /**
     * A device qualifies by the render service or one of four audio device classes, and only when
     * off-call SCO is available; null devices and missing class information give false.
     */
    private boolean isHandsfreeDevice(final BluetoothDevice _device)
    {
        boolean result;

        if ( _device != null )
        {
            final BluetoothClass btClass = _device.getBluetoothClass();
            if (btClass != null)
            {
                final int deviceClass = btClass.getDeviceClass();
                // 1036 is audio/video class 0x040C, which has no named constant
                if (btClass.hasService(BluetoothClass.Service.RENDER) || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                        || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || deviceClass == 1036
                        || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)
                {
                    // Before init the audio manager is null, so every device is rejected.
                    result = m_AudioManager != null && m_AudioManager.isBluetoothScoAvailableOffCall();
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        
        return result;
    }

    @Override
    public boolean isBluetoothPreferenceEnabled()
    {
        // Fixed at true, so the toast and forced-off checks depend only on list sizes.
        return true;
    }
    
    @Override
    public void refreshConnectedBluetoothDevices()
    {
        // A no-op before the headset proxy connects; otherwise the list is cleared and rebuilt, so
        // the connect toast shows again for the first device found.
        if (m_BluetoothHeadset != null)
        {
            m_ConnectedDevices.clear();
            
            List<BluetoothDevice> devices = m_BluetoothHeadset.getConnectedDevices();
            for (final BluetoothDevice device : devices)
            {
                if (isHandsfreeDevice(device))
                {
                    if (!m_ConnectedDevices.contains(device))
                    {
                        if (m_ConnectedDevices.size() == 0 && isBluetoothPreferenceEnabled())
                        {
                            displayToast(R.string.bluetooth_connected);
                        }
                        
                        m_ConnectedDevices.add(device);
                    }
                }
            }
        }
    }
}
