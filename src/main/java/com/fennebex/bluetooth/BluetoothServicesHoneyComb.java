/*
 * Tracks connected hands-free Bluetooth audio devices and routes call audio over SCO through
 * AudioManager, for the @TargetApi(11) variant. One broadcast receiver handles connection changes,
 * which add or remove entries in m_ConnectedDevices and toast on the first connect and last
 * disconnect, and SCO audio state changes, which update m_BluetoothScoConnected and complete a
 * pending turn-on. The A2DP proxy lets isHandsfreeDevice reject devices already on A2DP, while the
 * headset proxy seeds the list and later feeds refreshConnectedBluetoothDevices. setBluetoothOn
 * either routes audio at once or starts SCO and leaves m_BluetoothSoundPending for the receiver to
 * resolve.
 */
package com.fennebex.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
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

@TargetApi(11)
public class BluetoothServicesHoneyComb extends BluetoothServices
{

    /**
     * Set in init and dereferenced without a null check by the methods below, so they need init to
     * have run.
     */
    private AudioManager          m_AudioManager         = null;

    // indicates whether or not an app wants to turn on bluetooth
    private boolean               m_BluetoothSoundPending;

    /**
     * Null when the device has no adapter and after tearDown, in which case isBluetoothAvailable
     * returns false.
     */
    private BluetoothAdapter      m_BluetoothAdapter     = null;
    /**
     * True only after a SCO connected broadcast arrived while at least one device was tracked; a
     * disconnect or error state, the last device leaving, or tearDown clears it.
     */
    private boolean               m_BluetoothScoConnected;

    /**
     * Assigned asynchronously when the A2DP proxy connects and null before that.
     */
    private BluetoothA2dp         m_BluetoothA2dp;
    
    /**
     * Null until the headset proxy connects; refreshConnectedBluetoothDevices does nothing while
     * it is null.
     */
    private BluetoothHeadset      m_BluetoothHeadset;

    /**
     * Tracked hands-free devices; whether the list is empty decides the connect and disconnect
     * toasts, isBluetoothAvailable, and whether a SCO connect counts.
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
                // A missing state extra reads as disconnected, which sends the intent down the
                // removal path.
                final int state = _intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
                final BluetoothDevice device = _intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (state == BluetoothProfile.STATE_CONNECTED)
                {
                    // A device already tracked, for example one the headset proxy added, is not
                    // added again.
                    if (isHandsfreeDevice(device) && !m_ConnectedDevices.contains(device))
                    {
                        // Only the first tracked device shows the connect toast: with an empty
                        // list a new headset toasts, a second one joining does not.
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
                    // Sizes are compared around the removal to detect the last device leaving: 1
                    // before and 0 after toasts and turns audio off, 2 to 1 does nothing, and an
                    // untracked device leaves 0 and 0, which fails the nbDeviceBefore check.
                    final int nbDeviceBefore = m_ConnectedDevices.size();
                    m_ConnectedDevices.remove(device);
                    final int nbDeviceAfter = m_ConnectedDevices.size();
                    connected = (nbDeviceAfter != 0);
                    
                    if (!connected && nbDeviceBefore > 0 && isBluetoothPreferenceEnabled())
                    {
                        displayToast(R.string.bluetooth_disconnected);
                        m_BluetoothScoConnected = false;
                        // Forced off with the teardown flag, so stopBluetoothSco runs and the
                        // handler sees forced as true.
                        setBluetoothOn(false, false, true);
                    }
                }
            }
            else if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action))
            {
                // With no extra the state defaults to disconnected and clears
                // m_BluetoothScoConnected below.
                final int scoAudioState = _intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                Log.w("BluetoothNew Audio State Updated", "aa" + scoAudioState);

                // A SCO connect while no device is tracked is not counted as connected.
                if (scoAudioState == AudioManager.SCO_AUDIO_STATE_CONNECTED && (m_ConnectedDevices.size() > 0))
                {
                    m_BluetoothScoConnected = true;
                    
                    // Finishes an asynchronous turn-on from setBluetoothOn, the only path that
                    // leaves this flag set.
                    if (m_BluetoothSoundPending)
                    {
                        m_AudioManager.setBluetoothScoOn(true);
                        notifyBluetoothTurnedOn(true, false);
                        m_BluetoothSoundPending = false;
                    }
                }
                else if (scoAudioState != AudioManager.SCO_AUDIO_STATE_CONNECTING)
                {
                    // Reached for any other state except connecting, including connected with an
                    // empty list; a connecting update leaves the previous value.
                    m_BluetoothScoConnected = false;
                }
            }
        }
    };

    /**
     * Fills the list with hands-free devices already connected when the headset proxy becomes
     * available, skipping ones a connection broadcast already added.
     */
    private BluetoothProfile.ServiceListener m_BluetoothServiceListener = new BluetoothProfile.ServiceListener()
    {
        public void onServiceConnected(final int _profile, final BluetoothProfile _proxy)
        {
            final BluetoothHeadset headSet = (BluetoothHeadset) _proxy;
            final List<BluetoothDevice> devices = headSet.getConnectedDevices();
            for (final BluetoothDevice device : devices)
            {
                if (isHandsfreeDevice(device))
                {
                    if (!m_ConnectedDevices.contains(device))
                    {
                        // The connect toast shows only when this device is the first one tracked.
                        if (m_ConnectedDevices.size() == 0 && isBluetoothPreferenceEnabled())
                        {
                            displayToast(R.string.bluetooth_connected);
                        }
                        
                        m_ConnectedDevices.add(device);
                    }
                }
            }
            
            // Stored after the scan so refreshConnectedBluetoothDevices and tearDown can use the
            // proxy later.
            m_BluetoothHeadset = headSet;
        }

        public void onServiceDisconnected(final int _profile)
        {
        }
    };

    private BluetoothProfile.ServiceListener m_BluetoothServiceA2dpListener = new BluetoothProfile.ServiceListener()
    {
        public void onServiceConnected(final int _profile, final BluetoothProfile _proxy)
        {
            // Only stored; isHandsfreeDevice queries it to exclude A2DP devices, and tearDown
            // closes it.
            m_BluetoothA2dp = (BluetoothA2dp) _proxy;
        }

        public void onServiceDisconnected(final int _profile)
        {
        }
    };

    //******************************************** BluetoothServices implementation *******************************
    @Override
    protected void init()
    {
        // Fetched before anything that can call isHandsfreeDevice or setBluetoothOn, which both
        // use it.
        m_AudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The same receiver also gets the connection-state filter below; onReceive tells the two
        // apart by action.
        getContext().registerReceiver(m_MediaStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

        // Runtime exceptions from adapter lookup, registration or proxy requests are swallowed, so
        // init finishes with whatever state it reached and construction still succeeds.
        try
        {
            // Null on a device without Bluetooth; the proxy requests are then skipped while the
            // connection receiver is still registered.
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (m_BluetoothAdapter != null)
            {
                // Both proxies arrive through the listeners above, not as return values.
                m_BluetoothAdapter.getProfileProxy(getContext(), m_BluetoothServiceA2dpListener, BluetoothProfile.A2DP);
            }
            getContext().registerReceiver(m_MediaStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));

            if (m_BluetoothAdapter != null)
            {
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
        // Cleared first so the state is reset even if unregistering or closing a proxy throws.
        m_BluetoothScoConnected = false;
        
        // Errors from unregistering or closing proxies are ignored, so tearDown always reaches the
        // adapter reset.
        try
        {
            getContext().unregisterReceiver(m_MediaStateReceiver);
            if (m_BluetoothHeadset != null && m_BluetoothAdapter != null)
            {
                m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_BluetoothHeadset);
            }
            if (m_BluetoothA2dp != null && m_BluetoothAdapter != null)
            {
                m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, m_BluetoothA2dp);
            }
        }
        catch (Exception e)
        {
            // Intentionally blank
        }

        // After this isBluetoothAvailable returns false, and a repeated tearDown skips proxy
        // closing.
        m_BluetoothAdapter = null;
    }
    
    @Override
    public boolean isBluetoothAvailable()
    {
        // True only with an adapter present and enabled, at least one tracked device, and SCO
        // available off call; for example an enabled adapter with two devices but no off-call SCO
        // gives false.
        boolean result = false;

        if (m_BluetoothAdapter != null)
        {
            result = false;
            
            if ( m_BluetoothAdapter.isEnabled())
            {
                result = (m_ConnectedDevices.size() > 0);
            }
            
            // SCO must also be available off call
            result = result && m_AudioManager.isBluetoothScoAvailableOffCall();
        }

        return result;
    }

    @Override
    public void setBluetoothOn(final boolean _on, final boolean _turnOnSync, final boolean _byAudioTearDown)
    {
        // Turning on takes one of three paths, depending on whether SCO is already up and whether
        // the caller asked for a synchronous start.
        if (_on)
        {
            if (m_BluetoothScoConnected)
            {
                // SCO already connected: audio is routed and the handler told at once, without
                // starting SCO again.
                m_AudioManager.setBluetoothScoOn(true);
                notifyBluetoothTurnedOn(_on, false);
                m_BluetoothSoundPending = false;
            }
            else if (_turnOnSync)
            {
                // Synchronous start: SCO is started and audio routed without waiting for the state
                // broadcast, and the handler is told immediately.
                m_AudioManager.startBluetoothSco();
                m_AudioManager.setBluetoothScoOn(true);
                notifyBluetoothTurnedOn(_on, false);
                m_BluetoothSoundPending = false;
            }
            else
            {
                // Asynchronous start: the flag is set before startBluetoothSco, and the receiver
                // routes audio and notifies the handler when SCO reports connected.
                m_BluetoothSoundPending = true;
                m_AudioManager.startBluetoothSco();
            }
        }
        else
        {
            // Clearing the pending flag means a SCO connect that arrives after this does not route
            // audio back.
            m_BluetoothSoundPending = false;

            final boolean isConnected = m_BluetoothScoConnected;

            m_AudioManager.setBluetoothScoOn(false);
            // The handler always hears about the off, even if audio was never on; forced mirrors
            // _byAudioTearDown.
            notifyBluetoothTurnedOn(false, _byAudioTearDown);

            // SCO is stopped only when it was reported connected or the off comes from teardown;
            // an ordinary off while SCO is still connecting skips the stop.
            if (isConnected || _byAudioTearDown)
            {
                m_AudioManager.stopBluetoothSco();
            }
        }
    }
    
    @Override
    public boolean isBluetoothScoOn()
    {
        // A pending asynchronous turn-on counts as on, so this returns true between
        // startBluetoothSco and the SCO connected broadcast.
        return (m_AudioManager.isBluetoothScoOn() || m_BluetoothSoundPending) && isBluetoothPreferenceEnabled();
    }

    /**
     * Accepts a device only if it is not on A2DP, has class information, advertises the render
     * service or matches one of four audio device classes, and off-call SCO is available.
     */
    private boolean isHandsfreeDevice(final BluetoothDevice _device)
    {
        boolean result;

        // Devices already connected over A2DP are excluded, so only call-audio headsets are
        // tracked. Until the A2DP proxy connects no device is known to be on A2DP.
        if ( m_BluetoothA2dp == null || !m_BluetoothA2dp.getConnectedDevices().contains(_device) )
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
                    // Even a matching device is rejected when off-call SCO is unavailable.
                    result = m_AudioManager.isBluetoothScoAvailableOffCall();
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
        // Always true here, so the toast and disconnect checks reduce to list sizes.
        return true;
    }
    
    @Override
    public void refreshConnectedBluetoothDevices()
    {
        // Does nothing until the headset proxy connects; otherwise the list is rebuilt from
        // scratch, so the first device found shows the connect toast again.
        if (m_BluetoothHeadset != null)
        {
            m_ConnectedDevices.clear();
            
            final List<BluetoothDevice> devices = m_BluetoothHeadset.getConnectedDevices();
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
