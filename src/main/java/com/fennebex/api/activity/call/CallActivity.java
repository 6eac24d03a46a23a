/*
 * Full-screen in-call activity that places an outgoing call from intent extras and drives it
 * through a SipService. onCreate builds the service, an ActiveCallController fed with the
 * service's call cache and a delegate that forwards routing, mute, hold, DTMF and hangup back to
 * the service, and proximity handling; onDestroy tears them down again. Launch and new intents
 * both go through processLaunchIntent to call, which refuses anonymous and emergency numbers with
 * a dialog before dialing. Call-ended events show an error dialog for failure reasons or else go
 * to the controller. When the proximity wake lock is not enabled, sensor events toggle a black
 * screen-lock view that dims the window and swallows keys.
 */
package com.fennebex.api.activity.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennebex.api.R;
import com.fennebex.definitions.EFreePhoneCallEndedReason;
import com.fennebex.definitions.EFreePhoneHangupCallReason;
import com.fennebex.definitions.EFreePhoneProximitySensorState;
import com.fennebex.events.CallEndedEventHandler;
import com.fennebex.events.ProximitySensorStateChangedEventHandler;
import com.fennebex.helper.FennebexHelper;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.proximity.ProximitySensorLock;
import com.fennebex.proximity.ProximitySensorServices;
import com.fennebex.sip.SipService;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.EmergencyUtils;

import java.util.Date;

public class CallActivity extends Activity
{
    /**
     * Intent extra holding the number to dial as a String; read in processLaunchIntent.
     */
    public static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Optional String extra passed, together with the number, to SipService.call.
     */
    public static final String OPTIONAL_EXTRAS_CALL_DISPLAY = "CALL_DISPLAY";

    private ActiveCallController m_ActiveCallController;
    private FrameLayoutForCall m_FrameLayoutForCall;
    private SipService m_SipService;
    private ProximitySensorLock m_ProximitySensorLock;
    private ProximitySensorServices m_ProximitySensorServices;
    private View m_ScreenLockView;
    /**
     * System screen brightness read in onCreate; stays -1 when the setting can't be read. Dimming
     * needs a value above 0 and restoring needs 0 or more, so -1 skips both.
     */
    private int m_Brightness = -1;

    /**
     * Registered on the SipService in onCreate and unregistered in onDestroy before the service is
     * disposed.
     */
    private CallEndedEventHandler m_CallEndedEventHandler = new CallEndedEventHandler()
    {
        @Override
        public void onCallEnded(CallId _callId, PhoneNumber _phoneNumber, String _displayName, Date _date, int _duration, EFreePhoneCallEndedReason _endedReason)
        {
            processCallEnded(_callId, _endedReason);
        }
    };

    /**
     * Attached only when ProximitySensorServices is created, which happens only when the proximity
     * wake lock is not enabled.
     */
    private ProximitySensorStateChangedEventHandler m_ProximitySensorStateChangedEventHandler = new ProximitySensorStateChangedEventHandler()
    {
        @Override
        public void onProximitySensorChanged(EFreePhoneProximitySensorState _oldSensorState, final EFreePhoneProximitySensorState _newSensorState)
        {
            updateProximitySensorState(_newSensorState);
        }
    };

    /**
     * Delegate handed to ActiveCallController. Each forwarding method becomes a no-op once
     * onDestroy nulls m_SipService, and callTimeElapsed then reports 0.
     */
    private ActiveCallController.ActiveCallControllerDelegate m_ActiveDelegate = new ActiveCallController.ActiveCallControllerDelegate()
    {
        @Override
        public void routeCallToNone(CallId _callId)
        {
            if (m_SipService != null)
            {
                m_SipService.routeCallToNone(_callId);
            }
        }

        @Override
        public void routeCallToSpeakers(CallId _callId)
        {
            if (m_SipService != null)
            {
                m_SipService.routeCallToSpeakers(_callId);
            }
        }

        @Override
        public void routeCallToBluetooth(CallId _callId)
        {
            if (m_SipService != null)
            {
                m_SipService.routeCallToBluetooth(_callId);
            }
        }

        @Override
        public void muteCall(CallId _callId)
        {
            if (m_SipService != null)
            {
                m_SipService.muteCall(_callId);
            }
        }

        @Override
        public void unmuteCall(CallId _callId)
        {
            if (m_SipService != null)
            {
                m_SipService.unmuteCall(_callId);
            }
        }

        @Override
        public void unholdCall(CallId _activeCallId)
        {
            if (m_SipService != null)
            {
                m_SipService.unholdCall(_activeCallId);
            }
        }

        @Override
        public void holdCall(CallId _activeCallId)
        {
            if (m_SipService != null)
            {
                m_SipService.holdCall(_activeCallId);
            }
        }

        @Override
        public void callSendDtmfDigits(CallId _activeCallId, int _keyCode)
        {
            if (m_SipService != null)
            {
                m_SipService.callSendDtmfDigits(_activeCallId, _keyCode);
            }
        }

        @Override
        public void hangupCall(CallId _callId, EFreePhoneHangupCallReason _reason)
        {
            // Routed through the activity's own hangupCall so that, with no service, the activity
            // finishes instead of doing nothing.
            CallActivity.this.hangupCall(_callId, _reason);
        }

        @Override
        public void onCloseCallView()
        {
            finish();
        }

        @Override
        public int callTimeElapsed(CallId _callId)
        {
            return (m_SipService != null) ? m_SipService.callTimeElapsed(_callId) : 0;
        }

    };

    /**
     * Only acts above API level 14; on older systems a tap on the lock view does nothing.
     */
    private View.OnClickListener m_ScreenLockClickListener = new View.OnClickListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View _v)
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                // A tap on the screen lock hides the navigation bar again if it came back.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    };

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Lets the call screen appear over the keyguard and switch the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        FennebexHelper.instance(this);
        try
        {
            // This value is only compared against 0 later; it is never written back to the window.
            m_Brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e1)
        {
            // Brightness stays -1 when the setting is unavailable
        }

        setContentView(R.layout.activity_call);
        m_ScreenLockView = findViewById(R.id.in_call_screenlock);
        m_FrameLayoutForCall = (FrameLayoutForCall) findViewById(R.id.framelayoutForCall);

        // The service must exist before the controller, which takes its call cache, and before the
        // delegate can forward anything.
        m_SipService = new SipService(this);

        // Set before any call is placed so an immediate failure still reaches processCallEnded.
        m_SipService.setCallEndedEventHandler(m_CallEndedEventHandler);

        m_ActiveCallController = new ActiveCallController(this, m_SipService.getCallCache(), m_ActiveDelegate);

        m_ScreenLockView.setOnClickListener(m_ScreenLockClickListener);

        m_ProximitySensorLock = new ProximitySensorLock(this);
        // Whether this lock reports the proximity wake lock as enabled decides if the software
        // screen-lock path below is used at all.
        m_ProximitySensorLock.acquire();

        // Software fallback: with no proximity wake lock, sensor service events drive the
        // screen-lock view through updateProximitySensorState.
        if (m_ProximitySensorServices == null && !isProximitySensorLockEnabled())
        {
            m_ProximitySensorServices = new ProximitySensorServices(ContextHelper.toApplicationContext(this));
            m_ProximitySensorServices.setProximitySensorStateChangedEventHandler(m_ProximitySensorStateChangedEventHandler);
            m_ProximitySensorServices.getProximitySensorState();
            m_ProximitySensorServices.start();
        }

        // Runs last because it may dial at once, which needs the service, controller and handlers
        // already in place.
        processLaunchIntent(getIntent());
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig)
    {
        super.onConfigurationChanged(_newConfig);
        if (m_ActiveCallController != null)
        {
            m_ActiveCallController.onConfigurationChanged(this, _newConfig);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The handler is cleared before dispose so no late sensor event reaches a half-destroyed
        // activity.
        if (m_ProximitySensorServices != null)
        {
            m_ProximitySensorServices.setProximitySensorStateChangedEventHandler(null);
            m_ProximitySensorServices.dispose();
            m_ProximitySensorServices = null;
        }

        // Forces the screen lock off so brightness and fullscreen flags are restored. It runs
        // while the lock object still exists, so it is skipped in the same case where the screen
        // lock could never have been shown.
        updateProximitySensorState(EFreePhoneProximitySensorState.OUTSIDE_PROXIMITY);

        if (m_ProximitySensorLock != null)
        {
            m_ProximitySensorLock.close();
            m_ProximitySensorLock = null;
        }

        if (m_ActiveCallController != null)
        {
            m_ActiveCallController.dispose();
            m_ActiveCallController = null;
        }

        // Disposed last, after the controller that was built on its call cache.
        if (m_SipService != null)
        {
            m_SipService.setCallEndedEventHandler(null);
            m_SipService.dispose();
            m_SipService = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent _intent)
    {
        super.onNewIntent(_intent);
        processLaunchIntent(_intent);
    }

    @Override
    protected void onPause()
    {
        boolean proximitySensorLockEnabled = isProximitySensorLockEnabled();
        if (!proximitySensorLockEnabled)
        {
            // Cleared here and added back in onResume, only on the path without the proximity wake
            // lock.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        }

        // Not null-checked: the controller is set in onCreate and only cleared in onDestroy, which
        // comes after onPause.
        m_ActiveCallController.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        boolean proximitySensorLockEnabled = isProximitySensorLockEnabled();
        if (!proximitySensorLockEnabled)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        }

        m_ActiveCallController.onResume();
    }

    private boolean isProximitySensorLockEnabled()
    {
        return (m_ProximitySensorLock != null && m_ProximitySensorLock.isProximityWakeLockEnabled());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int _keyCode, final KeyEvent _msg)
    {
        // Starts true, so a first headset-hook press is reported as handled.
        boolean handled = true;
        if ((_keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (_keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            handled = handleVolumeKey(_keyCode);
        }
        else if ((_keyCode == KeyEvent.KEYCODE_CALL) || (_keyCode == KeyEvent.KEYCODE_ENDCALL))
        {
            handled = handleCallKey(_keyCode);
        }
        else if ((_keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && !_msg.isTracking())
        {
            // Tracking the first press lets the framework deliver onKeyLongPress. Repeat events
            // that are already tracked fall through to the final else branch.
            _msg.startTracking();
        }
        else if (_keyCode == KeyEvent.KEYCODE_BACK)
        {
            // handleBackKey always returns true, so the back key never leaves the call screen from
            // here.
            handled = handleBackKey();
        }
        else
        {
            // While the screen lock is visible, keys are consumed without reaching the controller;
            // the || short-circuits before handleOtherKey.
            if (m_ScreenLockView.getVisibility() == View.VISIBLE || handleOtherKey(_keyCode))
            {
                // Key is consumed while the screen lock shows or the controller handled it
            }
            else
            {
                handled = super.onKeyDown(_keyCode, _msg);
            }
        }

        return handled;
    }

    @Override
    public boolean onKeyLongPress(final int _keyCode, KeyEvent _event)
    {
        boolean handled = true;
        if (_keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
        {
            // Returns true whatever the controller answers.
            handleHeadSetKey(_keyCode, true);
        }
        else
        {
            handled = super.onKeyLongPress(_keyCode, _event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(final int _keyCode, KeyEvent _event)
    {
        // After a long press has been consumed the framework marks the up event canceled, so the
        // headset key yields either a long or a short press, never both.
        return (_keyCode == KeyEvent.KEYCODE_HEADSETHOOK && !_event.isCanceled()) ? handleHeadSetKey(_keyCode, false) : super.onKeyUp(_keyCode, _event);
    }

    private void processLaunchIntent(Intent _intent)
    {
        // A finishing activity or a missing intent ends the screen instead of dialing.
        if (isFinishing() || _intent == null)
        {
            finish();
        }
        else
        {
            String phoneNumber = _intent.getStringExtra(EXTRA_PHONE_NUMBER);
            String optionalCallDisplay = _intent.getStringExtra(OPTIONAL_EXTRAS_CALL_DISPLAY);
            call(new PhoneNumber(phoneNumber), optionalCallDisplay);
        }
    }

    /**
     * Every finish, including those from dialogs and the delegate, skips the exit animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The wrappers below only pass through the controller's boolean; false lets onKeyDown report
     * the key as unhandled.
     */
    private boolean handleVolumeKey(int _keyCode)
    {
        boolean retVal = false;
        if (m_ActiveCallController.handleVolumeKey(_keyCode))
        {
            retVal = true;
        }
        return retVal;
    }

    private boolean handleOtherKey(int _keyCode)
    {
        boolean retVal = false;
        if (m_ActiveCallController.handleOtherKey(_keyCode))
        {
            retVal = true;
        }
        return retVal;
    }

    private boolean handleCallKey(int _keyCode)
    {
        boolean retVal = false;
        if (m_ActiveCallController.handleCallKey(_keyCode))
        {
            retVal = true;
        }
        return retVal;
    }

    private boolean handleHeadSetKey(int _keyCode, boolean _longPress)
    {
        boolean retVal = false;
        if (m_ActiveCallController.handleHeadSetKey(_keyCode, _longPress))
        {
            retVal = true;
        }
        return retVal;
    }

    private boolean handleBackKey()
    {
        return true;
    }

    /**
     * Acts only on a change: entering proximity while the lock is hidden, or leaving it while the
     * lock is shown. Repeated events in the same state do nothing. The view and window changes run
     * through MainTaskHelper.executeOnMain.
     */
    @SuppressLint("NewApi")
    private void updateProximitySensorState(final EFreePhoneProximitySensorState _state)
    {
        if(isProximitySensorLockEnabled() == false)
        {       
            MainTaskHelper.executeOnMain(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean insideProximity     = (_state == EFreePhoneProximitySensorState.INSIDE_PROXIMITY);
                    boolean isScreenLockShowing = (m_ScreenLockView.getVisibility() == View.VISIBLE);
                    
                    if(insideProximity == true && isScreenLockShowing == false)
                    {
                        m_FrameLayoutForCall.setIsShowingLockScreen(true);
                        
                        Window win = getWindow();
                        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                     
                        // The window is dimmed only when the system brightness was read as above
                        // 0; with -1 or 0 the brightness stays untouched.
                        if(m_Brightness > 0)
                        {                                    
                            android.view.WindowManager.LayoutParams lp = win.getAttributes();
                            // 5/255 is about 0.02, roughly 2% of full brightness, on the 0 to 1
                            // window scale.
                            lp.screenBrightness = 5.0f / 255.0f;
                            lp.buttonBrightness = 5.0f / 255.0f;
                            win.setAttributes(lp);
                        }
                        m_ScreenLockView.setVisibility(View.VISIBLE);
                        m_ScreenLockView.setBackgroundColor(Color.BLACK);
                        
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            // Hides the system navigation bar; the lock view's click listener
                            // hides it again if it comes back.
                            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                        
                    }
                    else if(insideProximity == false && isScreenLockShowing == true)
                    {
                        m_FrameLayoutForCall.setIsShowingLockScreen(false);
                     
                        Window win = getWindow();
                        // Window brightness goes back to the system setting. This also runs when
                        // m_Brightness is 0, unlike the dimming branch.
                        if(m_Brightness >= 0)
                        {
                            android.view.WindowManager.LayoutParams lp = win.getAttributes();
                            // Window brightness goes back to the system setting. This also runs
                            // when m_Brightness is 0, unlike the dimming branch.
                            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            lp.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            win.setAttributes(lp);
                        }
                        
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
                            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                     
                        // Reverses the flag pair swapped when the lock was shown.
                        win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                     
                        m_ScreenLockView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * With no service left there is nothing to hang up, so the screen closes directly.
     */
    private void hangupCall(CallId _callId, EFreePhoneHangupCallReason _reason)
    {
        if (m_SipService != null)
        {
            m_SipService.hangupCall(_callId, _reason);
        }
        else
        {
            finish();
        }
    }

    /**
     * Posted via MainTaskHelper.executeOnMain. A failure reason shows a dialog whose OK or cancel
     * finishes the activity; only when no dialog is shown does the controller handle the end, so
     * the two paths exclude each other.
     */
    public void processCallEnded(final CallId _callId, final EFreePhoneCallEndedReason _endedReason)
    {
        MainTaskHelper.executeOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                if (!launchCallEndedAlert(_endedReason))
                {
                    if (m_ActiveCallController != null)
                    {
                        m_ActiveCallController.processCallEnded(_callId);
                    }
                }
            }
        });
    }

    /**
     * Anonymous numbers are checked before emergency numbers. Both refusals show a dialog that
     * finishes the activity on OK or cancel, and neither places a call.
     */
    public synchronized void call(final PhoneNumber _phoneNumber, String _optionalCallDisplay)
    {
        boolean isAnonymous = PhoneNumber.isAnonymous(_phoneNumber);
        boolean isEmergency = EmergencyUtils.isEmergencyNumber(_phoneNumber);
        if (isAnonymous)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CallActivity.this);
            alertDialog.setTitle(R.string.title_sorry);
            alertDialog.setMessage(R.string.error_anonymous_call_back);
            alertDialog.setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface _dialog, int _which)
                {
                    finish();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface _dialog)
                {
                    finish();
                }
            });
            alertDialog.show();
        }
        else if (isEmergency)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CallActivity.this);
            alertDialog.setTitle(R.string.title_uh_oh);
            alertDialog.setMessage(R.string.message_emergency_calling_not_supported);
            alertDialog.setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface _dialog, int _which)
                {
                    finish();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface _dialog)
                {
                    finish();
                }
            });
            alertDialog.show();
        }
        else
        {
            continueFromRoamingCheck(_phoneNumber, _optionalCallDisplay);
        }
    }

    /**
     * Finishes if the service is gone. The controller loads the call only when the service returns
     * a call id; a null id leaves the screen as it is.
     */
    public synchronized void continueFromRoamingCheck(PhoneNumber _phoneNumber, String _optionalCallDisplay)
    {
        if (m_SipService == null)
        {
            finish();
            return;
        }

        CallId callId = m_SipService.call(_phoneNumber, _optionalCallDisplay);
        if (callId != null)
        {
            m_ActiveCallController.loadCall();
        }
    }

    /**
     * BUSY, NO_SIP, ADDRESS_INCOMPLETE, FAILED and DROPPED get a dialog and return true. Any other
     * reason builds the dialog but never shows it and returns false, which sends the event on to
     * the controller.
     */
    private boolean launchCallEndedAlert(EFreePhoneCallEndedReason _endedReason)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
        boolean showError = false;
        if (_endedReason == EFreePhoneCallEndedReason.BUSY)
        {
            builder.setTitle(R.string.error_call_failed);
            builder.setMessage(R.string.status_busy);

            showError = true;
        }
        else if (_endedReason == EFreePhoneCallEndedReason.NO_SIP)
        {
            showError = true;
            builder.setTitle(R.string.error_call_failed);
            builder.setMessage(R.string.in_call_no_sip_dialog_body);
        }
        else if (_endedReason == EFreePhoneCallEndedReason.ADDRESS_INCOMPLETE)
        {
            builder.setTitle(R.string.title_sorry);
            builder.setMessage(R.string.error_invalid_number_body);

            showError = true;
        }
        else if (_endedReason == EFreePhoneCallEndedReason.FAILED || _endedReason == EFreePhoneCallEndedReason.DROPPED)
        {
            builder.setTitle(R.string.error_call_failed);
            builder.setMessage(R.string.message_apologies);

            showError = true;
        }

        builder.setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface _dialog, int _which)
            {
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface _dialog)
            {
                finish();
            }
        });

        if (showError)
        {
            builder.show();
        }
        return showError;
    }
}
