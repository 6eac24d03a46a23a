/*
 * Drives the in-call screen for the call that the shared CallCache marks as active. It binds the
 * activity's buttons and text views, mirrors each CallState change into enabled and selected
 * states, icons and labels, and passes user actions (mute, hold, audio routing, DTMF digits,
 * hang-up) to the ActiveCallControllerDelegate. loadCall subscribes m_InCallStateEventHandler to
 * every active CallState, and removeActiveCall and dispose unsubscribe it. A self-reposting
 * main-thread runnable refreshes the call duration each second, dials scheduled auto-dialer
 * digits, and keeps running briefly after a hang-up is requested. The expected sequence is the
 * constructor, then loadCall, then onPause/onResume, the key handlers and configuration changes,
 * and finally dispose, which drops the context, delegate, cache and every view reference.
 */
package com.fennebex.api.activity.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.activity.call.CallState.CallStateUpdatedEvent;
import com.fennebex.api.activity.call.CallState.EInCallStatus;
import com.fennebex.audio.ButtonFeedback;
import com.fennebex.audio.InCallFeedback;
import com.fennebex.bluetooth.BluetoothServices;
import com.fennebex.definitions.EFreePhoneCallMediaMode;
import com.fennebex.definitions.EFreePhoneCallMediaMute;
import com.fennebex.definitions.EFreePhoneHangupCallReason;
import com.fennebex.helper.DeviceHelper;
import com.fennebex.helper.FennebexHelper;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.id.CallId;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.Disposable;

import java.util.Date;
import java.util.Vector;

/**
 * Controls the in-call view for the active call.
 */
public class ActiveCallController implements Disposable
{
    /**
     * Debounce window for the call-control buttons. Each click listener makes its view unclickable
     * and posts a runnable that makes it clickable again after 100 ms, so a double tap sends only
     * one mute, hold, route or hang-up command.
     */
    private static final int CLICK_REENABLE_INTERVAL = 100; // In MS.
    /**
     * Delay from autoShowAudioMenu being called until it posts showAudioMenu. It is counted from
     * the same moment as the auto-dismiss delay below.
     */
    private static final int AUDIO_MENU_AUTO_SHOW_MS = 500; // Delay before auto-showing the audio menu.

    /**
     * 6000 ms after autoShowAudioMenu runs, hideAudioMenu closes whatever audio menu is open.
     * Because both delays start together, an auto-shown menu stays up for about 5.5 seconds unless
     * the user picks an item first.
     */
    private static final int AUDIO_MENU_AUTO_DISMISS_MS = (1000 * 6); // Time to dismiss the audio selection menu.

    /**
     * Call-control buttons looked up in the constructor. The state handler sets their selected
     * state to match the call (dialpad open, muted, on hold, speaker on), and the mute and hold
     * listeners read that state to decide which way to toggle.
     */
    private ImageButton m_ButtonDialpad;
    private ImageButton m_ButtonMute;
    private ImageButton m_ButtonAudio;
    private ImageButton m_ButtonHold;
    /**
     * Echo of the digits typed during the call. mDialNumberClickListener and setPhoneNumber append
     * to it. It is emptied when the dialpad is hidden, by the clear button, and at the start of
     * setPhoneNumber.
     */
    private TextView m_DialpadText;

    /**
     * The digit buttons are looked up again, relabelled and re-listened in setupButtons on every
     * orientation change. Star and pound are bound only once, in the constructor.
     */
    private Button m_DialpadButtonOne;
    private Button m_DialpadButtonTwo;
    private Button m_DialpadButtonThree;
    private Button m_DialpadButtonFour;
    private Button m_DialpadButtonFive;
    private Button m_DialpadButtonSix;
    private Button m_DialpadButtonSeven;
    private Button m_DialpadButtonEight;
    private Button m_DialpadButtonNine;
    private Button m_DialpadButtonZero;
    private ImageButton m_DialpadButtonStar;
    private Button m_DialpadButtonPound;

    /**
     * The End button is the single hang-up path. Headset long-press, the end-call key and
     * endCallFromNotification all reach it through performClick.
     */
    private Button m_EndButton;
    private ImageButton m_ClearButton;
    /**
     * Container of the in-call keypad. chooseInfoPanelAccordingCall toggles it between VISIBLE and
     * GONE.
     */
    private View m_ViewIncallDialpad;
    /**
     * Name, duration and status texts of the single-call info panel. The header update and the
     * timer runnable rewrite them.
     */
    private TextView m_TextViewSingleCallName;
    private TextView m_TextViewSingleCallDuration;
    private TextView m_TextViewSingleCallType;
    private View m_ViewSingleCallItem;
    /**
     * Shows the drawable returned by CallState.getInCallImage for the active call.
     * processCallEnded clears it when the shown call changes.
     */
    private ImageView m_InCallImageView; 

    // ===============================================================
    // Constants
    // ===============================================================

    private static final int CALL_ENDED_TIMEOUT_PERIOD = 750; // How long to keep updating after an end call was
                                                              // requested.

    // ===============================================================
    // Fields
    // ===============================================================

    private Activity m_Context = null;
    /**
     * Receives every call command. dispose sets it to null, which is why each use is guarded by a
     * null check.
     */
    private ActiveCallControllerDelegate m_Delegate;
    /**
     * Id of the call this screen shows and that the buttons act on. loadCall and processCallEnded
     * set it. The timer runnable uses it to look the call up in the cache, and
     * endCallFromNotification compares against it.
     */
    private CallId m_ActiveCallId;
    /**
     * The open audio-source dialog, or null. Keeping it lets showAudioMenu, the auto-dismiss timer
     * and dispose close it, so at most one menu is open at a time.
     */
    private AlertDialog m_AudioMenu;
    /**
     * Plays the busy tone. It is stopped whenever a call is removed, the popup closes, or the
     * controller is disposed.
     */
    private InCallFeedback m_InCallFeedback;
    /**
     * Key-press feedback. It is started in the constructor, paused and resumed with the activity,
     * and disposed in dispose.
     */
    private ButtonFeedback m_ButtonFeedback;
    /**
     * System audio service used only by handleVolumeKey to change the call volume.
     */
    private AudioManager m_AudioManager;

    // ===============================================================
    // Cached Structures
    // ===============================================================

    private CallCache m_CallCache;

    // ===============================================================
    // Interfaces
    // ===============================================================

    /**
     * Enables a call controller to initiate media and sip commands.
     */
    public interface ActiveCallControllerDelegate {
        /**
         * Sent by the hold listener when the hold button is not selected. The call's isOnHold
         * later comes back through onCallStateUpdated and selects the button.
         */
        public void holdCall(CallId _callId);

        public void unholdCall(CallId _callId);

        /**
         * Mute and unmute are chosen by the mute button's selected state, which the state handler
         * copies from getMediaMute.
         */
        public void muteCall(CallId _callId);

        public void unmuteCall(CallId _callId);

        /**
         * The controller only ever passes NORMAL, from endCall. Busy calls are closed locally and
         * never reach this method.
         */
        public void hangupCall(CallId _callId, EFreePhoneHangupCallReason _reason);

        /**
         * The result is stored with setFetchedCallTimeElapsed and later shown through
         * DateUtils.formatElapsedTime, which takes seconds.
         */
        public int callTimeElapsed(CallId _callId);

        /**
         * Receives a KeyEvent key code (KEYCODE_0 to KEYCODE_9, KEYCODE_STAR or KEYCODE_POUND),
         * not the digit character. The id may be null if no call is active.
         */
        public void callSendDtmfDigits(CallId _callId, int _dtmfKey);

        public void routeCallToSpeakers(CallId _callId);

        /**
         * Used both for the "phone" entry of the audio menu and to turn the speaker off when no
         * Bluetooth route is available.
         */
        public void routeCallToNone(CallId _callId);

        public void routeCallToBluetooth(CallId _callId);

        /**
         * Called from closeIncallPopup once no active call is left, after the in-call tone has
         * been stopped.
         */
        public void onCloseCallView();
    }

    // ===============================================================
    // Call State Updated Event
    // ===============================================================

    /**
     * When a call state is updated this routine will update the ui.
     */
    private CallStateUpdatedEvent m_InCallStateEventHandler = new CallStateUpdatedEvent() {
        // Left empty. The duration text is refreshed by m_RunnableUpdateTime instead.
        @Override
        public void onCallTimeElapsedUpdated(CallState _state)
        {
        }

        // Left empty. The dialpad text is updated directly by mDialNumberClickListener.
        @Override
        public void onCallNumberPadUpdated(CallState _state)
        {
        }

        // Runs for every subscribed CallState, and also directly from resumeTimeUpdate and,
        // through fireCallStateUpdatedEvent, from updateActiveCallStateHeader. Because of that it
        // must tolerate a null state and repeated calls with an unchanged state.
        @Override
        public void onCallStateUpdated(CallState _state, boolean _fromHold)
        {
            // The state can be null when resumeTimeUpdate forwards the cache's active state and no
            // call is active. In that case nothing runs, not even the cleanup at the end.
            if (_state != null) {
                EInCallStatus status = _state.getInCallStatus();

                // Only update the UI for the active call.
                if (_state == getActiveInCallState()) {

                    // Don't load anything if in connecting state.
                    if (status == EInCallStatus.CONNECTING) {
                        // This early return also skips the FAILED and NO_SIP cleanup below, so a
                        // connecting active call is left untouched until its status moves on.
                        return;
                    }

                    // Dialpad and audio stay usable in every status except ENDED, ENDING, NO_SIP
                    // and FAILED. Mute and hold need CONNECTED because the delegate commands act
                    // on live media.
                    m_ButtonDialpad.setEnabled(status != EInCallStatus.ENDED && status != EInCallStatus.ENDING
                            && status != EInCallStatus.NO_SIP && status != EInCallStatus.FAILED);
                    m_ButtonMute.setEnabled(status == EInCallStatus.CONNECTED);
                    m_ButtonHold.setEnabled(status == EInCallStatus.CONNECTED);
                    m_ButtonAudio.setEnabled(status != EInCallStatus.ENDED && status != EInCallStatus.ENDING
                            && status != EInCallStatus.NO_SIP && status != EInCallStatus.FAILED);

                    // The hold and mute listeners read isSelected to pick the direction of the
                    // next command. These lines keep the toggles matched to the real call state
                    // rather than to the last tap.
                    m_ButtonHold.setSelected(_state.isOnHold());
                    m_ButtonMute.setSelected(_state.getMediaMute() == EFreePhoneCallMediaMute.MUTED);

                    // Stopping before scheduling ensures only one m_RunnableUpdateTime is pending.
                    // Two updates in a row would otherwise leave two self-reposting runnables, and
                    // the clock would tick twice a second.
                    if (EInCallStatus.CONNECTED == status) {
                        if (_state.isOnHold()) {
                            // Cancelling the timer keeps the hold label from being overwritten by
                            // the next duration tick.
                            stopUpdateTimeLapsed();
                            m_TextViewSingleCallDuration.setText(R.string.in_call_hold_button_text);
                            m_TextViewSingleCallType.setText("");
                        }
                        else {
                            stopUpdateTimeLapsed();
                            updateTimeLapsed();
                        }
                    }

                    if (EInCallStatus.BUSY == status) {
                        // Starts the busy tone on each update that reports BUSY. removeActiveCall
                        // and closeIncallPopup stop it.
                        playBusyTone();
                    }

                    // With Bluetooth usable and the call still live, the audio button opens the
                    // three-way source menu. It therefore shows the Bluetooth icon and is never
                    // drawn as selected.
                    if (isBluetoothAvailable() && status != EInCallStatus.ENDED && status != EInCallStatus.ENDING
                            && status != EInCallStatus.NO_SIP && status != EInCallStatus.FAILED)
                    {
                        m_ButtonAudio.setSelected(false);
                        m_ButtonAudio.setImageResource(R.drawable.incall_button_bluetooth);
                        if (m_Context != null) {
                            m_ButtonAudio.setContentDescription(m_Context.getString(R.string.title_audio_source));
                        }

                        // When the call is routed to Bluetooth, the source menu is auto-shown
                        // once. The flag lives on the CallState, so later updates of the same call
                        // do not reopen the menu.
                        if (_state.getAudioMode() != EFreePhoneCallMediaMode.SPEAKERS) {
                            if (_state.getAudioMode() == EFreePhoneCallMediaMode.BLUETOOTH) {

                                // Show the audio source menu only once per call.
                                boolean menuShown = _state.isAudioSourceMenuShown();
                                if (!menuShown) {
                                    _state.setAudioSourceMenuShown(true);
                                    autoShowAudioMenu();
                                }
                            }
                            else if (_state.getAudioMode() == EFreePhoneCallMediaMode.NONE) {
                            }
                        }
                    }

                    else {
                        // Reached when Bluetooth is unusable or the call is in a terminal status.
                        // If Bluetooth is available (a call that is ending), only the selection is
                        // cleared. Otherwise the button becomes a speaker toggle whose selection
                        // follows the SPEAKERS mode.
                        if (isBluetoothAvailable()) {
                            // Just turn off speaker button.
                            m_ButtonAudio.setSelected(false);
                        }
                        else {
                            m_ButtonAudio.setImageResource(R.drawable.incall_button_speaker);
                            if (m_Context != null) {
                                m_ButtonAudio.setContentDescription(m_Context.getString(R.string.label_speaker));
                            }
                            m_ButtonAudio.setSelected(_state.getAudioMode() == EFreePhoneCallMediaMode.SPEAKERS); // Select it if audio mode is speakers.
                        }
                    }
                }

                // This cleanup applies to any subscribed call, not only the active one.
                // removeActiveCall unsubscribes this handler and drops the call from the cache.
                if (status == EInCallStatus.FAILED) {
                    // Cleanup
                    removeActiveCall(_state);
                }
                else {
                    if (status == EInCallStatus.NO_SIP) {
                        removeActiveCall(_state);
                    }
                    else {
                        if (status == EInCallStatus.ENDED) {

                        }
                    }
                }
            }
        }
    };

	/**
	 * A selected mute button means the call is muted, so a click asks for the opposite. The
	 * button's own selection is not changed here; it waits for the next state update from the
	 * call.
	 */
	private View.OnClickListener m_MuteBtnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {
			v.setClickable(false);
			
		    // With no active call id or no delegate, the click only runs the debounce.
		    if (m_ActiveCallId != null && m_Delegate != null) {
		        if (v.isSelected()) {
		        	m_Delegate.unmuteCall(m_ActiveCallId);
		        }
		        else {
		        	m_Delegate.muteCall(m_ActiveCallId);
		        }
		    }
		    
		    //Reenable button click.
		    MainTaskHelper.postToMainThreadDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	v.setClickable(true);
		        }
		    }, CLICK_REENABLE_INTERVAL);
		}
			
	};

	/**
	 * Toggles the keypad based on its current visibility. chooseInfoPanelAccordingCall also sets
	 * the dialpad button's selection and clears the typed digits when hiding.
	 */
	private View.OnClickListener m_DialpadBtnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {
			v.setClickable(false);
			
			final boolean currentlyVisible = (m_ViewIncallDialpad.getVisibility() == View.VISIBLE);
			chooseInfoPanelAccordingCall(!currentlyVisible);
			
			 //Reenable button click.
		    MainTaskHelper.postToMainThreadDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	v.setClickable(true);
		        }
		    }, CLICK_REENABLE_INTERVAL);
		}
			
	};
	
    /**
     * With Bluetooth usable, opens the source menu. Otherwise it toggles between speakers and no
     * route, reading the call's audio mode rather than the button state, so a stale selection
     * cannot invert the command.
     */
    private View.OnClickListener m_AudioClickListener = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {

	        v.setClickable(false);
	        
	        // With no active call, the click does nothing except the debounce.
	        final CallState currentCallState = getActiveInCallState();
	        if (currentCallState != null) {
	            if (isBluetoothAvailable()) {
	                showAudioMenu();
	            }
	            else if (m_Delegate != null) {
	                if (currentCallState.getAudioMode() == EFreePhoneCallMediaMode.SPEAKERS) {
	                    m_Delegate.routeCallToNone(currentCallState.getCallId());
	                }
	                else {
	                    m_Delegate.routeCallToSpeakers(currentCallState.getCallId());
	                }
	            }
	        }
	        
	        //Reenable button click.
	        MainTaskHelper.postToMainThreadDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	v.setClickable(true);
	            }
	        }, CLICK_REENABLE_INTERVAL);
		}
	};
	
	/**
	 * A selected hold button means the call is on hold, so a click asks for the opposite. The
	 * button's selection follows later through onCallStateUpdated.
	 */
	private View.OnClickListener m_HoldClickListener = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {
			v.setClickable(false);
	        if (m_ActiveCallId != null && m_Delegate != null) {
	            if (v.isSelected()) {
	                m_Delegate.unholdCall(m_ActiveCallId);
	            }
	            else {
	                m_Delegate.holdCall(m_ActiveCallId);
	            }
	        }
	        
	        //Reenable button click.
	        MainTaskHelper.postToMainThreadDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	v.setClickable(true);
	            }
	        }, CLICK_REENABLE_INTERVAL);
		}
			
	};
	// ===============================================================
    // Constructor
    // ===============================================================
    public ActiveCallController(Activity _context, CallCache _callCache, ActiveCallControllerDelegate _delegate) {
        // Every view is found in the activity's current content, so the layout with these ids must
        // already be set. Each listener is attached right after its lookup, and dispose detaches
        // them all.
        m_Context = _context;
        m_Delegate = _delegate;
        m_CallCache = _callCache;
        m_ButtonDialpad = (ImageButton)_context.findViewById(R.id.call_control_dial_button);
        m_ButtonDialpad.setOnClickListener(m_DialpadBtnClickListener);
        
        m_ButtonMute = (ImageButton)_context.findViewById(R.id.call_control_mute_button);
        m_ButtonMute.setOnClickListener(m_MuteBtnClickListener);
        
        m_ButtonAudio = (ImageButton)_context.findViewById(R.id.call_control_speaker_button);
        m_ButtonAudio.setOnClickListener(m_AudioClickListener);
        
        m_ButtonHold = (ImageButton)_context.findViewById(R.id.call_control_hold_button);
        m_ButtonHold.setOnClickListener(m_HoldClickListener);
        
        // Link UI to properties.
        m_DialpadText = (TextView)_context.findViewById(R.id.IncallPopupDialPopupText);

        // Square screens get the landscape dialpad labels, with the digit and letters on one line
        // instead of two.
        final boolean landscape = (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                || FennebexHelper.instance(_context).isSquare();
        this.setupButtons(landscape, _context);

        m_DialpadButtonPound = (Button)_context.findViewById(R.id.IncallPopupDialNumberPound);
        m_DialpadButtonPound.setOnClickListener(mDialNumberClickListener);
        // Pound gets plain text here. Star is an ImageButton, so it has no label, and the other
        // digits get styled labels in setupButtons.
        m_DialpadButtonPound.setText("#");
        m_DialpadButtonStar = (ImageButton)_context.findViewById(R.id.IncallPopupDialNumberStar);
        m_DialpadButtonStar.setOnClickListener(mDialNumberClickListener);

        m_EndButton = (Button)_context.findViewById(R.id.in_call_end_button);
        m_EndButton.setOnClickListener(m_EndClickListener);

        m_ClearButton = (ImageButton)_context.findViewById(R.id.InCallPopupDialPopupTextClear);
        m_ClearButton.setOnClickListener(m_ClearClickListener);

        // Link view to dialpad.
        m_ViewIncallDialpad = _context.findViewById(R.id.call_dialpad);

        // Only one call.
        m_TextViewSingleCallName = (TextView)_context.findViewById(R.id.IncallInfoPanelCall0Name);
        // Minute count.
        m_TextViewSingleCallDuration = (TextView)_context.findViewById(R.id.IncallInfoPanelCall0Time);
        // Connecting.
        m_TextViewSingleCallType = (TextView)_context.findViewById(R.id.IncallInfoPanelCall0Type);
        // Main info panel.
        m_ViewSingleCallItem = _context.findViewById(R.id.InCallInfoPanelCall0Panel);

        m_InCallImageView = (ImageView) _context.findViewById(R.id.call_display_image);
        
        m_InCallFeedback = new InCallFeedback(_context);

        // Feedback runs for the controller's whole life. onPause, onResume and dispose control it
        // after this start.
        m_ButtonFeedback = new ButtonFeedback(_context, false);
        m_ButtonFeedback.start();

        m_AudioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Teardown order matters. The context and delegate are dropped first so that posted runnables
     * and dialog callbacks checking them skip their work. Then the handler is unsubscribed from
     * each active call, the audio menu is dismissed, tones and feedback are stopped, and listeners
     * and view references are released.
     */
    @Override
    public void dispose() {
        m_Context = null;
        m_Delegate = null;

        if (m_CallCache != null) {

            // Without this, the CallStates would keep calling into this disposed controller, whose
            // views are about to become null.
            for (CallState callState : m_CallCache.activeCallValues()) {
                callState.removeInCallStateHandler(m_InCallStateEventHandler);
            }
            m_CallCache = null;
        }
        m_CallCache = null;

        // Closes a menu that may still be showing so its item callback cannot run against the
        // released controller.
        if (m_AudioMenu != null) {
            m_AudioMenu.dismiss();
            m_AudioMenu = null;
        }

        if (m_InCallFeedback != null) {
            m_InCallFeedback.stopTone();
            m_InCallFeedback = null;
        }

        if (m_ButtonFeedback != null) {
            m_ButtonFeedback.dispose();
            m_ButtonFeedback = null;
        }

        m_AudioManager = null;

        // Unlink all of the events.
        if (m_ButtonDialpad != null) {
            m_ButtonDialpad.setOnClickListener(null);
        }
        if (m_ButtonMute != null) {
            m_ButtonMute.setOnClickListener(null);
        }
        if (m_ButtonAudio != null) {
            m_ButtonAudio.setOnClickListener(null);
        }
        if (m_ButtonHold != null) {
            m_ButtonHold.setOnClickListener(null);
        }

        if (m_DialpadButtonOne != null) {
            m_DialpadButtonOne.setOnClickListener(null);
        }
        if (m_DialpadButtonTwo != null) {
            m_DialpadButtonTwo.setOnClickListener(null);
        }
        if (m_DialpadButtonThree != null) {
            m_DialpadButtonThree.setOnClickListener(null);
        }
        if (m_DialpadButtonFour != null) {
            m_DialpadButtonFour.setOnClickListener(null);
        }
        if (m_DialpadButtonFive != null) {
            m_DialpadButtonFive.setOnClickListener(null);
        }
        if (m_DialpadButtonSix != null) {
            m_DialpadButtonSix.setOnClickListener(null);
        }
        if (m_DialpadButtonSeven != null) {
            m_DialpadButtonSeven.setOnClickListener(null);
        }
        if (m_DialpadButtonEight != null) {
            m_DialpadButtonEight.setOnClickListener(null);
        }
        if (m_DialpadButtonNine != null) {
            m_DialpadButtonNine.setOnClickListener(null);
        }
        if (m_DialpadButtonZero != null) {
            m_DialpadButtonZero.setOnClickListener(null);
        }
        if (m_DialpadButtonStar != null) {
            m_DialpadButtonStar.setOnClickListener(null);
        }
        if (m_DialpadButtonPound != null) {
            m_DialpadButtonPound.setOnClickListener(null);
        }

        if (m_EndButton != null) {
            m_EndButton.setOnClickListener(null);
        }
        if (m_ViewSingleCallItem != null) {
            m_ViewSingleCallItem.setOnClickListener(null);
        }
        if (m_ClearButton != null) {
            m_ClearButton.setOnClickListener(null);
        }

        // After this, view-driven methods such as chooseInfoPanelAccordingCall and
        // updateActiveCallStateHeader see null guards and return.
        m_ButtonDialpad = null;
        m_ButtonMute = null;
        m_ButtonAudio = null;
        m_ButtonHold = null;
        m_DialpadText = null;
        m_DialpadButtonOne = null;
        m_DialpadButtonTwo = null;
        m_DialpadButtonThree = null;
        m_DialpadButtonFour = null;
        m_DialpadButtonFive = null;
        m_DialpadButtonSix = null;
        m_DialpadButtonSeven = null;
        m_DialpadButtonEight = null;
        m_DialpadButtonNine = null;
        m_DialpadButtonZero = null;
        m_DialpadButtonStar = null;
        m_DialpadButtonPound = null;
        m_EndButton = null;
        m_ClearButton = null;
        m_ViewSingleCallItem = null;
        m_ViewIncallDialpad = null;
    }

    /**
     * Recomputes landscape from the new configuration and rebuilds the digit labels. setupButtons
     * also looks the buttons up and attaches their listener again.
     */
    public void onConfigurationChanged(final Activity _context, Configuration _newConfig) {
        final boolean landscape = (_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || FennebexHelper.instance(_context).isSquare();
        this.setupButtons(landscape, _context);
    }

    /**
     * The letter groups are padded to four characters, so monospace landscape labels line up.
     * Portrait labels are trimmed by createDialpadButtonSpannable. Sizes and colours are read once
     * per call and shared by all ten digits.
     */
    protected void setupButtons(final boolean _landscape, final Activity _context) {
        // reposition all of the buttons.
        final float mainSize = _context.getResources().getDimension(R.dimen.popup_dial_number_main_size);
        final float subTextSize = _context.getResources().getDimension(R.dimen.popup_dial_number_subtext_size);
        final ColorStateList color = _context.getResources().getColorStateList(
                R.drawable.popup_dial_text_color_button);

        // Each digit is looked up again, not reused, so the fields follow whatever views the
        // activity currently holds.
        m_DialpadButtonOne = (Button)_context.findViewById(R.id.IncallPopupDialNumberOne);
        m_DialpadButtonOne.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonOne.setText(createDialpadButtonSpannable(_landscape, "1", "    ", mainSize, subTextSize, color));

        m_DialpadButtonTwo = (Button)_context.findViewById(R.id.IncallPopupDialNumberTwo);
        m_DialpadButtonTwo.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonTwo.setText(createDialpadButtonSpannable(_landscape, "2", "abc ", mainSize, subTextSize, color));

        m_DialpadButtonThree = (Button)_context.findViewById(R.id.IncallPopupDialNumberThree);
        m_DialpadButtonThree.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonThree.setText(createDialpadButtonSpannable(_landscape, "3", "def ", mainSize, subTextSize, color));

        m_DialpadButtonFour = (Button)_context.findViewById(R.id.IncallPopupDialNumberFour);
        m_DialpadButtonFour.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonFour.setText(createDialpadButtonSpannable(_landscape, "4", "ghi ", mainSize, subTextSize, color));

        m_DialpadButtonFive = (Button)_context.findViewById(R.id.IncallPopupDialNumberFive);
        m_DialpadButtonFive.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonFive.setText(createDialpadButtonSpannable(_landscape, "5", "jkl ", mainSize, subTextSize, color));

        m_DialpadButtonSix = (Button)_context.findViewById(R.id.IncallPopupDialNumberSix);
        m_DialpadButtonSix.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonSix.setText(createDialpadButtonSpannable(_landscape, "6", "mno ", mainSize, subTextSize, color));

        m_DialpadButtonSeven = (Button)_context.findViewById(R.id.IncallPopupDialNumberSeven);
        m_DialpadButtonSeven.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonSeven.setText(createDialpadButtonSpannable(_landscape, "7", "pqrs", mainSize, subTextSize, color));

        m_DialpadButtonEight = (Button)_context.findViewById(R.id.IncallPopupDialNumberEight);
        m_DialpadButtonEight.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonEight.setText(createDialpadButtonSpannable(_landscape, "8", "tuv ", mainSize, subTextSize, color));

        m_DialpadButtonNine = (Button)_context.findViewById(R.id.IncallPopupDialNumberNine);
        m_DialpadButtonNine.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonNine.setText(createDialpadButtonSpannable(_landscape, "9", "wxyz", mainSize, subTextSize, color));

        m_DialpadButtonZero = (Button)_context.findViewById(R.id.IncallPopupDialNumberZero);
        m_DialpadButtonZero.setOnClickListener(mDialNumberClickListener);
        m_DialpadButtonZero.setText(createDialpadButtonSpannable(_landscape, "0", "    ", mainSize, subTextSize, color));

    }

    /**
     * Returns true only when a call is active and the key is volume up or down, so the caller
     * consumes just those keys. FLAG_SHOW_UI makes the system volume panel appear.
     */
    public boolean handleVolumeKey(int _keyCode) {

        final CallState currentCallState = getActiveInCallState();
        if (currentCallState != null) {

            // Bluetooth routing switches from the voice call stream to the SCO stream value 6.
            int streamType = AudioManager.STREAM_VOICE_CALL;

            // Only the Bluetooth route switches streams. Speaker and no-route both adjust the
            // voice call stream.
            if (currentCallState.getAudioMode() == EFreePhoneCallMediaMode.BLUETOOTH) {
                streamType = 6; // AudioManager.STREAM_BLUETOOTH_SCO;
            }

            if (_keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                m_AudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                return true;
            }

            if (_keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                m_AudioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                return true;
            }
        }

        return false;
    }

    /**
     * A long press ends the call and a short press toggles mute, each through the button's own
     * click listener, so the debounce and the delegate checks apply. Returns false when no call is
     * active or the button has been released.
     */
    public boolean handleHeadSetKey(int _keyCode, boolean _longPress) {

        final CallState currentCallState = getActiveInCallState();
        if (currentCallState != null) {

            if (_longPress) {
                if (this.m_EndButton != null) {
                    this.m_EndButton.performClick();
                    return true;
                }
            }
            else {
                if (this.m_ButtonMute != null) {
                    this.m_ButtonMute.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the end-call key is handled, and only while a call is active.
     */
    public boolean handleCallKey(int _keyCode) {

        final CallState currentCallState = getActiveInCallState();
        if (currentCallState != null && _keyCode == KeyEvent.KEYCODE_ENDCALL) {
            if (this.m_EndButton != null) {
                this.m_EndButton.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Each recognised key clicks the matching dialpad button, so the digit goes through
     * mDialNumberClickListener: appended to the text, given feedback, and sent as DTMF.
     */
    public boolean handleOtherKey(int _keyCode) {
        boolean retValue = false;
        Activity context = this.m_Context;
        if (context != null) {

            // When DeviceHelper reports this device type, letter keys also stand for digits:
            // W/E/R/S/D/F/Z/X/C for 1 to 9, A for star and Q for pound. Zero has no letter
            // alternative.
            boolean isBlackberry = DeviceHelper.isBlackberry();

            if (_keyCode == KeyEvent.KEYCODE_0) {
                context.findViewById(R.id.IncallPopupDialNumberZero).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_1 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_W)) {
                context.findViewById(R.id.IncallPopupDialNumberOne).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_2 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_E)) {
                context.findViewById(R.id.IncallPopupDialNumberTwo).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_3 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_R)) {
                context.findViewById(R.id.IncallPopupDialNumberThree).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_4 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_S)) {
                context.findViewById(R.id.IncallPopupDialNumberFour).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_5 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_D)) {
                context.findViewById(R.id.IncallPopupDialNumberFive).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_6 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_F)) {
                context.findViewById(R.id.IncallPopupDialNumberSix).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_7 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_Z)) {
                context.findViewById(R.id.IncallPopupDialNumberSeven).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_8 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_X)) {
                context.findViewById(R.id.IncallPopupDialNumberEight).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_9 || (isBlackberry && _keyCode == KeyEvent.KEYCODE_C)) {
                context.findViewById(R.id.IncallPopupDialNumberNine).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_STAR || (isBlackberry && _keyCode == KeyEvent.KEYCODE_A)) {
                context.findViewById(R.id.IncallPopupDialNumberStar).performClick();
                return true;
            }
            if (_keyCode == KeyEvent.KEYCODE_POUND || (isBlackberry && _keyCode == KeyEvent.KEYCODE_Q)) {
                context.findViewById(R.id.IncallPopupDialNumberPound).performClick();
                return true;
            }
        }
        // False when the context has been released or the key matches no dialpad entry.
        return retValue;
    }

    // ===============================================================
    // Helper Function
    // ===============================================================

    /**
     * Formats the dialpad button text with the digit and its letters.
     */
    private static CharSequence createDialpadButtonSpannable(
            boolean _landscape, final String _number, String _subText, final float _mainSize,
            final float _subTextSize, final ColorStateList color) {
        // n is the length of the digit part. Portrait "2","abc " trims to "abc" and builds
        // "2\nabc": the bold span covers 0..1 and the sub span covers 1..5 (n=1, m=3, n+m+1=5),
        // including the newline. Landscape "7","pqrs" builds "7 pqrs" with a sub span of 1..6.
        final int n = _number.length();
        if (!_landscape) {
            _subText = _subText.trim();
            // Keep a single space when the trimmed text is empty.
            if (_subText.length() == 0) {
                // Keeps the second line present for 1 and 0. "1","    " becomes "1\n ", so the sub
                // span 1..3 still fits the length-3 text.
                _subText = " ";
            }
        }
        final int m = _subText.length();
        final Spannable spannable =
                new SpannableString(_number + (_landscape ? " " : "\n") + _subText);

        // The digit is bold sans-serif at the main size. The float dimension is cast to int pixels
        // for TextAppearanceSpan.
        spannable.setSpan(
                new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)_mainSize, color, color), 0,
                n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Monospace in landscape gives the padded four-letter groups equal widths. The span starts
        // at n so it also styles the separator.
        spannable.setSpan(
                new TextAppearanceSpan(_landscape ? "monospace" : "sans-serif", Typeface.NORMAL, (int)_subTextSize,
                        color, color), n, n + m + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // ===============================================================
    // Main Panels
    // ===============================================================

    /**
     * Shows or hides the in-call dialpad.
     * 
     * @param isDialPadShowing
     */
    private void chooseInfoPanelAccordingCall(final boolean isDialPadShowing) {

        // Everything is guarded by m_EndButton, which dispose nulls, so the method does nothing
        // after dispose. The End button is made visible in both branches.
        if (m_EndButton != null) {
            m_EndButton.setVisibility(View.VISIBLE);

            if (isDialPadShowing) {
                m_ViewIncallDialpad.setVisibility(View.VISIBLE);
            }
            else {
                // Hiding also clears the typed digits, so reopening the pad starts empty.
                m_ViewIncallDialpad.setVisibility(View.GONE);
                m_DialpadText.setText("");
            }

            // Keeps the dialpad button's selection matched to the pad's visibility, which the
            // dialpad listener compares against.
            m_ButtonDialpad.setSelected(isDialPadShowing);
        }
    }

    // ===============================================================
    // Context Menu
    // ===============================================================

    private void hideAudioMenu() {
        // Nulling the field after dismiss makes repeated calls harmless, for example when the
        // auto-dismiss fires after the user already chose.
        if (m_AudioMenu != null) {
            m_AudioMenu.dismiss();
            m_AudioMenu = null;
        }
    }

    /**
     * Closes any existing menu first so only one is open. The item order (0 phone/no route, 1
     * speaker, 2 Bluetooth) must match both selectedIndex and the _which mapping. An audio mode
     * outside these three preselects index 0.
     */
    private void showAudioMenu() {
        hideAudioMenu();

        if (m_Context != null) {
            CharSequence[] items = new CharSequence[3];

            final String phoneString = m_Context.getString(R.string.audio_source_phone);
            final String speakerString = m_Context.getString(R.string.label_speaker);
            final String bluetoothString = m_Context.getString(R.string.title_bluetooth);

            int selectedIndex = 0;

            final CallState incallState = getActiveInCallState();
            if (incallState != null) {
                if(incallState.getAudioMode() == EFreePhoneCallMediaMode.NONE) {
                    selectedIndex = 0;
                }
                else {
                    if(incallState.getAudioMode() == EFreePhoneCallMediaMode.SPEAKERS) {
                        selectedIndex = 1;
                    }
                    else if(incallState.getAudioMode() == EFreePhoneCallMediaMode.BLUETOOTH) {
                        selectedIndex = 2;
                    }
                }
                
                items[0] = phoneString;
                items[1] = speakerString;
                items[2] = bluetoothString;
                
                // Without a delegate no dialog is built, because no choice could be acted on.
                if(m_Delegate != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
                    builder.setTitle(m_Context.getString(R.string.title_audio_source));
                    
                    // A single-choice item acts as a one-tap picker: the route is changed and the
                    // dialog dismissed on the first selection. incallState is captured, so the
                    // route targets the call that was active when the menu opened.
                    builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface _dialog, final int _which) {

                            if(m_Delegate != null) {
                                if (_which == 0) {
                                    m_Delegate.routeCallToNone(incallState.getCallId());
                                }
                                else if (_which == 1) {
                                    m_Delegate.routeCallToSpeakers(incallState.getCallId());
                                }
                                else if (_which == 2) {
                                    // Goes through routeCallToBluetooth, which checks the delegate
                                    // once more.
                                    routeCallToBluetooth(incallState.getCallId());
                                }
                            }
                            
                            _dialog.dismiss();
                            // Clears the field so a later hideAudioMenu does not dismiss a dialog
                            // that is already closed.
                            m_AudioMenu = null;
                        }
                    });
                    
                    // Stored before show so hideAudioMenu and dispose can close it.
                    m_AudioMenu = builder.create();
                    m_AudioMenu.show();
                }
            }
        }
    }

    // ===============================================================
    // Call State CHANGES
    // ===============================================================
    private void routeCallToBluetooth(final CallId _callId) {
        if (m_Delegate != null) {
            m_Delegate.routeCallToBluetooth(_callId);
        }
    }

    // ===============================================================
    // Pause and resume (lost/gained focus).
    // ===============================================================

    public void onPause() {
        // Pauses key feedback while the activity is not in front. It must be paired with onResume.
        m_ButtonFeedback.pause();
    }

    public void onResume() {
        m_ButtonFeedback.resume();
    }

    // ===============================================================
    // bluetooth
    // ===============================================================

    private boolean isBluetoothAvailable() {
        // Both the user's Bluetooth preference and the device's Bluetooth availability must be
        // true. This check decides between the source menu and the plain speaker toggle.
        final BluetoothServices services = BluetoothServices.getSingletonInstance(m_Context);
        return (services.isBluetoothPreferenceEnabled() && services.isBluetoothAvailable());
    }

    /**
     * Checks Bluetooth again when called. The show and the hide are posted independently, so the
     * hide closes whatever menu is open at 6000 ms, including one the user opened in the meantime.
     */
    private void autoShowAudioMenu() {
        if (isBluetoothAvailable()) {
            // Show and hide the sources menu.
            MainTaskHelper.postToMainThreadDelayed(new Runnable() {

                @Override
                public void run() {

                    showAudioMenu();

                }
            }, AUDIO_MENU_AUTO_SHOW_MS);

            MainTaskHelper.postToMainThreadDelayed(new Runnable() {

                @Override
                public void run() {

                    hideAudioMenu();

                }
            }, AUDIO_MENU_AUTO_DISMISS_MS);
        }
    }

    private void playBusyTone() {
        // Guarded because dispose nulls the feedback while state events may still arrive.
        if (m_InCallFeedback != null) {
            m_InCallFeedback.startBusyTone();
        }
    }

    // ===============================================================
    // Call Management
    // ===============================================================

    public void loadCall() {
        // Subscribes to every call in the cache, not just the active one, so FAILED and NO_SIP
        // cleanup also happens for background calls.
        for (final CallState incallState : m_CallCache.activeCallValues()) {
            incallState.addInCallStateHandler(m_InCallStateEventHandler);
        }

        // The cache's active state can be null even when calls exist. activeCallId then becomes
        // null and the header is not updated.
        final CallState activeCallState = getActiveInCallState();
        final Vector<CallState> currentCalls = new Vector<CallState>(m_CallCache.activeCallValues());

        final int activeCallCount = currentCalls.size();
        final CallId activeCallId = (activeCallState != null) ? activeCallState.getCallId() : null;

        // No calls left: hide the pad, clear the active call, and let the delegate close the call
        // view.
        if (activeCallCount == 0) {
            chooseInfoPanelAccordingCall(false);
            setActiveInCallState(null);
            m_ActiveCallId = null;
            closeIncallPopup();
        }
        else if (activeCallCount >= 1) {
            // The timer is restarted here only when the same call was already shown. For a newly
            // shown call, updateActiveCallStateHeader fires the state event, whose CONNECTED
            // branch starts the timer.
            if (m_ActiveCallId != null && m_ActiveCallId.equals(activeCallId)) {
                stopUpdateTimeLapsed();
                updateTimeLapsed();
            }
            chooseInfoPanelAccordingCall(false);
            m_ActiveCallId = activeCallId;

            if (activeCallState != null) {
                // false shows the real call time rather than the auto-dialer counter.
                updateActiveCallStateHeader(activeCallState, false);
            }
        }
    }

    /**
     * Ends an active call.
     */
    private void endCall(CallId _callId) {
        // A busy call is finished locally. Any other call is marked ENDING and time-stamped with
        // setEndCallRequested; the timer runnable uses that stamp for its grace period. The
        // CallState stays in the cache until processCallEnded removes it.
        final CallState state = getInCallState(_callId);
        if (state != null && state.getCallId() != null) {

            // A busy call is only removed locally, without a hangup.
            if (state.getInCallStatus() == EInCallStatus.BUSY) {
                // Setting ENDED before removal lets other holders of this CallState see the final
                // status.
                state.setInCallStatus(EInCallStatus.ENDED);
                removeActiveCall(state);
            }
            else {
                state.setInCallStatus(EInCallStatus.ENDING);
                state.setEndCallRequested();

                if (m_Delegate != null) {
                    m_Delegate.hangupCall(state.getCallId(), EFreePhoneHangupCallReason.NORMAL);
                }
            }
        }
    }

    // ===============================================================
    // Call Close Handler
    // ===============================================================

    private void closeIncallPopup() {
        // Make sure everything is shut down.
        if (m_InCallFeedback != null) {
            // Stops any tone (for example busy) before the view closes.
            m_InCallFeedback.stopTone();
        }

        if (m_Delegate != null) {
            m_Delegate.onCloseCallView();
        }
    }

    /**
     * Removes the ended call, then chooses what to show. With no calls left it closes the view.
     * With exactly one, that call is promoted to active and its header drawn. With two or more,
     * the active state and id stay as they were.
     */
    public void processCallEnded(final CallId _callId) {
        final CallState state = getInCallState(_callId);
        if (state != null) {
            removeActiveCall(state);
        }

        // Counted after removal, so ending the only call gives 0.
        final int activeCallCount = m_CallCache.activeCallCount();
        
        if (activeCallCount == 0) {
            setActiveInCallState(null);
            m_ActiveCallId = null;
            closeIncallPopup();
        }
        else if (activeCallCount == 1) {
            // The copy into a Vector allows indexing. With a count of 1, index 0 is the single
            // remaining call.
            setActiveInCallState(new Vector<CallState>(m_CallCache.activeCallValues()).get(0));

            final CallState activeCallState = getActiveInCallState();
            m_ActiveCallId = (activeCallState != null) ? activeCallState.getCallId() : null;

            // The old call's image is cleared first; updateActiveCallStateHeader then sets the new
            // call's image.
            m_InCallImageView.setImageDrawable(null);
            chooseInfoPanelAccordingCall(false);

            if (activeCallState != null) {
                updateActiveCallStateHeader(activeCallState, false);
            }
        }

    }
    
    public void updateInfoImageButton(CallState active) {
         // The image is applied as returned. A null drawable clears the view, and CENTER_CROP
         // fills the view while keeping the aspect ratio.
         Drawable thumbBitmap = active.getInCallImage();

        this.m_InCallImageView.setImageDrawable(thumbBitmap);
        m_InCallImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    
    // ===============================================================
    // InCall Header Update
    // ===============================================================

    /**
     * 
     * @param _activeCallState
     * @param _onSwap - Whether to show the auto dialer time instead of the displayed call time.
     */
    private void updateActiveCallStateHeader(final CallState _activeCallState, final boolean _onSwap) {
        // A null name view means dispose has run, so there is no UI to update.
        if (_activeCallState == null || m_TextViewSingleCallName == null) {
            return; // no ui.
        }

        String activeName = _activeCallState.getDisplayName();
        this.m_TextViewSingleCallName.setText(activeName);
        
        // formatElapsedTime takes seconds, for example 75 becomes "01:15". When swapping, the
        // auto-dialer counter is shown instead of the call time.
        String time = _onSwap ? DateUtils.formatElapsedTime(_activeCallState.getAutoDialerTimeElapsed())
                : DateUtils.formatElapsedTime(_activeCallState.getDisplayCallTimeElapsed());
        String type = "";
        if (type == null) {
            type = "";
        }

        // Hold takes priority and shows the hold label. Otherwise a display time of zero or less
        // means the call has not connected yet, so "connecting" goes in the type field and the
        // time is blank. The zero check uses the display time even when swapping.
        if (_activeCallState.isOnHold()) {
            time = this.m_Context.getString(R.string.in_call_hold_button_text);
        }
        else if(_activeCallState.getDisplayCallTimeElapsed() <= 0) {
            type = this.m_Context.getString(R.string.label_connecting);
            time = "";
        }

        this.m_TextViewSingleCallDuration.setText(time);
        this.m_TextViewSingleCallType.setText(type);

        updateInfoImageButton(_activeCallState);
        // Replays the state through onCallStateUpdated, which refreshes the buttons and, for a
        // connected call not on hold, restarts the timer.
        _activeCallState.fireCallStateUpdatedEvent(true);
    }

    /**
     * Maps a character to a dialpad digit.
     */
    private View getViewForDTMFDigit(char digit) {
        // Starts from the zero button, so any character outside 0 to 9, * and # (a space, for
        // example) resolves to zero and is sent as 0.
        View view = m_DialpadButtonZero;
        if (digit == '1')
            view = m_DialpadButtonOne;
        else if (digit == '2')
            view = m_DialpadButtonTwo;
        else if (digit == '3')
            view = m_DialpadButtonThree;
        else if (digit == '4')
            view = m_DialpadButtonFour;
        else if (digit == '5')
            view = m_DialpadButtonFive;
        else if (digit == '6')
            view = m_DialpadButtonSix;
        else if (digit == '7')
            view = m_DialpadButtonSeven;
        else if (digit == '8')
            view = m_DialpadButtonEight;
        else if (digit == '9')
            view = m_DialpadButtonNine;
        else if (digit == '0')
            view = m_DialpadButtonZero;
        else if (digit == '*')
            view = m_DialpadButtonStar;
        else if (digit == '#')
            view = m_DialpadButtonPound;

        return view;
    }

    /*
     * Determines whether to automatically dial dtmf digits.
     */
    private void autoDialDTMFForActiveCall(final CallState _callState) {
        
        // The auto-dialer starts once the call shows elapsed time, and after that keeps counting.
        // Each tick raises the counter and then dials the list entry at that index. With a counter
        // of 0 before a tick and tones ["", "12#"], the first tick dials "" and the second dials
        // "1", "2", "#".
        if(_callState.getDisplayCallTimeElapsed() > 0 || _callState.getAutoDialerTimeElapsed() > 0) {
        
            _callState.incrementAutoDialerTimeElapsed();
    
            int inCallTimeElapsed = _callState.getAutoDialerTimeElapsed();
    
            // An index outside the list dials nothing, but the counter still advances each tick.
            if (inCallTimeElapsed >= 0 && inCallTimeElapsed < _callState.getExtraDTMFTones().size()) {
                final String dtmfDigits = _callState.getExtraDTMFTones().get(inCallTimeElapsed);
    
                for (int i = 0; i < dtmfDigits.length(); i++) {
                    final char digit = dtmfDigits.charAt((i));
                    final View view = getViewForDTMFDigit(digit);
                    // Each digit goes through the dialpad click listener, so auto-dialled digits
                    // also appear in the text, give feedback and are sent as DTMF.
                    mDialNumberClickListener.onClick(view);
                }
            }
        }
    }

    // ===============================================================
    // Internal Functions
    // ===============================================================

    private void removeActiveCall(CallState _inCallState) {
        if (_inCallState != null) {
            // Unsubscribing before removal prevents further events for this call from reaching the
            // controller.
            _inCallState.removeInCallStateHandler(m_InCallStateEventHandler);

            m_CallCache.removeActiveCall(_inCallState.getCallId());

            // Stop feedback sound if necessary.
            if (m_InCallFeedback != null) {
                // Stopped on every removal so a busy tone cannot outlive its call.
                m_InCallFeedback.stopTone();
            }
        }
    }

    private CallState getInCallState(CallId _callId) {

        // Returns whatever the cache holds for this id, which may be null once the call has been
        // removed.
        return m_CallCache.getActiveCall(_callId);
    }

    private CallState getActiveInCallState() {
        // The active call is kept in the cache, not here, so other users of the same cache see the
        // same choice.
        return m_CallCache.getActiveInCallState();
    }

    private void setActiveInCallState(CallState _inCallState) {
        m_CallCache.setActiveInCallState(_inCallState);
    }

    /**
     * Schedules the next time update in one second.
     */
    private void updateTimeLapsed() {
        // A one-shot post. The runnable posts itself again to become a once-per-second tick.
        MainTaskHelper.postToMainThreadDelayed(m_RunnableUpdateTime, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Stops the periodic time update.
     */
    private void stopUpdateTimeLapsed() {
        // Removes every pending post of this runnable, so calling it before updateTimeLapsed
        // guarantees a single tick chain.
        MainTaskHelper.removeCallbacks(m_RunnableUpdateTime);

    }

    /**
     * One tick of the duration clock. It follows m_ActiveCallId and takes one of three branches:
     * ending (keeps ticking briefly without touching the text), on hold (stops and shows the hold
     * label), or normal (auto-dial, refresh the time, post again).
     */
    private Runnable m_RunnableUpdateTime = new Runnable() {
        @Override
        public void run() {
            // The cache is null after dispose, so the chain stops without posting again.
            if (m_CallCache != null) {
                
                // Looked up by id rather than through the cache's active state, so the clock stays
                // with the call whose header is shown.
                CallState activeCall = m_CallCache.getActiveCall(m_ActiveCallId);
                
                if (activeCall != null) {
                    
                    if (activeCall != null) {

                        // DIRECTION ENDING.
                        if (activeCall.getInCallStatus() == EInCallStatus.ENDING && activeCall.getEndCallTimeRequested() != null) {
                            
                            CallState otherCallState = null;
                            
                            // Copy the values so they don't get modified while hanging up.
                            Vector<CallState> currentCalls = new Vector<CallState>(m_CallCache.activeCallValues());
    
                            int activeCallCount = currentCalls.size();
                            
                            // The copy is used so that removing the ending call does not change
                            // the cache. Any remaining call is then taken as the other call.
                            if (activeCall != null && activeCallCount > 1) {
                                currentCalls.remove(activeCall);
                                otherCallState = currentCalls.get(0);
                            }
    
                            final Date currentTime = new Date();
                            // Milliseconds since the end was requested. For example, a request 300
                            // ms before a tick gives 300 ≤ 750, so the clock posts again. The next
                            // tick gives 1300, and without another call or with a delegate
                            // present, the chain stops.
                            final long diff = currentTime.getTime() - activeCall.getEndCallTimeRequested().getTime();
    
                            if ((otherCallState != null) || (diff <= CALL_ENDED_TIMEOUT_PERIOD)
                                    || (m_Delegate == null)) {
                                updateTimeLapsed();
                            }
                        }
                        else if (activeCall.isOnHold()) { // ON HOLD.
                            // Stopped rather than posted again. onCallStateUpdated restarts the
                            // clock when the call leaves hold.
                            stopUpdateTimeLapsed();

                            m_TextViewSingleCallDuration.setText(R.string.in_call_hold_button_text);
                            m_TextViewSingleCallType.setText("");
                        }
                        else { // NORMAL.
                            // Handle the updating of the time lapsed display.
                            final CallId callId = activeCall.getCallId();
    
                            // First update any auto dialler information.
                            autoDialDTMFForActiveCall(activeCall);
    
                            // If not currently faking the in call time, then fetch it from the core.
                            final Date currentDate = new Date();
                            // When updateDisplayCallTimeWithDate returns false, the elapsed time
                            // is fetched from the delegate and stored with the same timestamp, so
                            // the display value below is current either way.
                            if (activeCall.updateDisplayCallTimeWithDate(currentDate) == false) {
                                if (m_Delegate != null) {
                                    int fetchedTimeLapsed = m_Delegate.callTimeElapsed(callId);
                                    activeCall.setFetchedCallTimeElapsed(fetchedTimeLapsed, currentDate);
                                }
                            }
    
                            int displayTimeLapsed = activeCall.getDisplayCallTimeElapsed();
                            String timeLapsed = DateUtils.formatElapsedTime(displayTimeLapsed);
                            m_TextViewSingleCallDuration.setText(timeLapsed);
                            m_TextViewSingleCallType.setText("");
    
                            // Posting again keeps the normal branch periodic. Only the hold
                            // branch, the ending branch and stopUpdateTimeLapsed break the chain.
                            updateTimeLapsed();
                        }
                    }
                }
            }
        }
    };

    /**
     * Listens to input from the mobile number key pad.
     */
    private View.OnClickListener mDialNumberClickListener = new View.OnClickListener() {
        // Maps the clicked view's id to the shown character, a feedback tone number (digits use
        // their own value, star 10, pound 11) and a KeyEvent code for the delegate. An
        // unrecognised id falls through as zero.
        public void onClick(View v) {
            CharSequence c = "0";
            int id = v.getId();
            int tone = 0;
            int key = KeyEvent.KEYCODE_0;

            if (id == R.id.IncallPopupDialNumberOne) {
                c = "1";
                tone = 1;
                key = KeyEvent.KEYCODE_1;
            } else if (id == R.id.IncallPopupDialNumberTwo) {
                c = "2";
                tone = 2;
                key = KeyEvent.KEYCODE_2;
            } else if (id == R.id.IncallPopupDialNumberThree) {
                c = "3";
                tone = 3;
                key = KeyEvent.KEYCODE_3;
            } else if (id == R.id.IncallPopupDialNumberFour) {
                c = "4";
                tone = 4;
                key = KeyEvent.KEYCODE_4;
            } else if (id == R.id.IncallPopupDialNumberFive) {
                c = "5";
                tone = 5;
                key = KeyEvent.KEYCODE_5;
            } else if (id == R.id.IncallPopupDialNumberSix) {
                c = "6";
                tone = 6;
                key = KeyEvent.KEYCODE_6;
            } else if (id == R.id.IncallPopupDialNumberSeven) {
                c = "7";
                tone = 7;
                key = KeyEvent.KEYCODE_7;
            } else if (id == R.id.IncallPopupDialNumberEight) {
                c = "8";
                tone = 8;
                key = KeyEvent.KEYCODE_8;
            } else if (id == R.id.IncallPopupDialNumberNine) {
                c = "9";
                tone = 9;
                key = KeyEvent.KEYCODE_9;
            } else if (id == R.id.IncallPopupDialNumberZero) {
                c = "0";
                tone = 0;
                key = KeyEvent.KEYCODE_0;
            } else if (id == R.id.IncallPopupDialNumberPound) {
                c = "#";
                tone = 11;
                key = KeyEvent.KEYCODE_POUND;
            } else if (id == R.id.IncallPopupDialNumberStar) {
                c = "*";
                tone = 10;
                key = KeyEvent.KEYCODE_STAR;
            } 

            // Appended before sending, so the digit appears even without a delegate or if sending
            // throws.
            m_DialpadText.append(c);

            // Send digit.
            try {
              
                // A NullPointerException from either call is caught and ignored, so a key press
                // never propagates an exception out of the click handler. The delegate receives
                // m_ActiveCallId even when it is null.
                if (m_ButtonFeedback != null) {
                    m_ButtonFeedback.giveFeedback(tone);
                }
                if (m_Delegate != null) {
                    m_Delegate.callSendDtmfDigits(m_ActiveCallId, key);
                }
            } catch (NullPointerException e1) {
                // Nothing to do here.
            }
        }
    };

    public void setPhoneNumber(PhoneNumber _phoneNumber) {
        this.m_DialpadText.setText("");
        // A null or empty number, or the EMPTY instance, only clears the text. The digits are only
        // displayed, not sent as DTMF.
        if (!PhoneNumber.isNullOrEmpty(_phoneNumber) && _phoneNumber != PhoneNumber.EMPTY) {
            String number = _phoneNumber.getInnerId();
            for (int i = 0; i < number.length(); i++) {
                Character item = number.charAt(i);
                this.m_DialpadText.append(String.valueOf(item));
            }
        }

    }

    // ===============================================================
    // Button Handlers
    // ===============================================================

    private View.OnClickListener m_ClearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Clears only the on-screen digits. Digits already sent are not affected.
            m_DialpadText.setText("");
        }
    };

    private View.OnClickListener m_EndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Debounced like the other call buttons so a double tap cannot end the call twice.
            v.setClickable(false);
            
            if (m_ActiveCallId != null) {
                
                // Without an active call id, the click only runs the debounce.
                endCall(m_ActiveCallId);
            }
            
            MainTaskHelper.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                	v.setClickable(true);
                }
            }, CLICK_REENABLE_INTERVAL);
            
        }
    };

    // ===============================================================
    // Resume Handling
    // ===============================================================

    public void resumeTimeUpdate() {
        // Used when the screen returns. It hides the pad and replays the active state through the
        // state handler, which re-enables the buttons and, for a connected call not on hold,
        // restarts the clock.
        chooseInfoPanelAccordingCall(false);
        final CallState activeCallState = m_CallCache.getActiveInCallState();
        m_InCallStateEventHandler.onCallStateUpdated(activeCallState, false);
    }

    public void endCallFromNotification(CallId _callId) {
        // Acts only when the notification's call is the one shown. Going through the End button
        // gives the same path and debounce as a tap.
        if (this.m_ActiveCallId != null && this.m_ActiveCallId.equals(_callId)) {
              this.m_EndButton.performClick();
        }
    }
}
