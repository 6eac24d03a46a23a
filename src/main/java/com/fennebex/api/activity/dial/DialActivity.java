/*
 * Runs a dial pad in which every way of editing the number works on one shared StringBuilder:
 * digit, star and pound clicks, erase, the long press on zero, paste from the info area menu and a
 * contact picked in ContactSelectorActivity. Each edit then calls updateDisplayForDialledNumber,
 * which shows a formatted copy in the phone number text view. Hardware keys are sent through
 * performClick or performLongClick on the same buttons, so they share the append, display and tone
 * logic. The call button converts the text with PhoneNumberConverter, starts CallActivity and
 * clears the buffer. ButtonFeedback is started, resumed, paused and stopped along with the
 * activity and disposed when it is destroyed.
 */
package com.fennebex.api.activity.dial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.activity.ActivityWithNavigationBar;
import com.fennebex.api.activity.call.CallActivity;
import com.fennebex.api.activity.contact.ContactSelectorActivity;
import com.fennebex.audio.ButtonFeedback;
import com.fennebex.helper.DeviceHelper;
import com.fennebex.helper.FennebexHelper;
import com.fennebex.helper.PhoneNumberConverter;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.StringUtils;

import java.util.Vector;

public class DialActivity extends ActivityWithNavigationBar
{
	/**
	 * Has the same value as the "PHONE_NUMBER" literal used for the contact result extra and the
	 * CallActivity extra.
	 */
	public static final String EXTRA_PHONE_NUMBER_RESULT = "PHONE_NUMBER";
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_dial;
	}
	
	@Override
	protected int getPopupTitleId()
	{
		return R.string.label_dialpad;
	}

	@Override
	protected EPopupNavigationCenterType getPopupNavigationCenterType()
	{
		return EPopupNavigationCenterType.Logo;
	}
	
	public static String OPTIONAL_EXTRA_SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";
	
	/**
	 * The caller turns on the default back button with this boolean extra; when the extra is
	 * absent the default false is used.
	 */
	@Override
	protected boolean useDefaultBackButton() 
	{
		return this.getIntent().getBooleanExtra(OPTIONAL_EXTRA_SHOW_BACK_BUTTON, false);
	}
	
    // Rebuild the dial buttons for the new orientation
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Square devices count as landscape, so their buttons also get the one-line label form.
        setupButtons(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || 
        		FennebexHelper.instance(this).isSquare());
    }

	@Override
	protected void setupInnerContentView() 
	{
        // onStart and onStop call m_ButtonFeedback without a null check, so they depend on this
        // having run first.
        m_ButtonFeedback = new ButtonFeedback(this.getApplicationContext(), false);

        // The raw dialled text; every listener changes it and then refreshes the display.
        m_DialledNumber = new StringBuilder();
        
        setupButtons(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
        		FennebexHelper.instance(this).isSquare());
        
        // Star and pound are wired here rather than in setupButtons, so a configuration change
        // does not rebuild them; star is an ImageButton, so its content description supplies the
        // text that pound gets from setText.
        final ImageButton buttonStar = (ImageButton)findViewById(R.id.DialPopupDialNumberStar);
        buttonStar.setOnClickListener(mDialNumberClickListener);
        buttonStar.setContentDescription("*");

        final Button buttonPound = (Button)findViewById(R.id.DialPopupDialNumberPound);
        buttonPound.setOnClickListener(mDialNumberClickListener);
        buttonPound.setText("#");

        m_CallButton = findViewById(R.id.DialPopupCallView);
        m_CallButton.setOnClickListener(m_CallButtonClickListener);

        m_ContactButton = (ImageButton)findViewById(R.id.DialPopupContactButton);
        // The call button disables this while a call starts, and onResume turns it back on.
        m_ContactButton.setEnabled(true);
        m_ContactButton.setOnClickListener(m_SelectContactOnClickListener);

        final ImageButton buttonErase = (ImageButton)findViewById(R.id.DialPopupEraseButton);
        buttonErase.setOnClickListener(mDialEraseClickListener);
        // A click removes the last character and a long press clears the whole number.
        buttonErase.setOnLongClickListener(m_DialEraseLongClickListener);
        
        // The info area owns the cut/copy/paste long-press menu and sets the height of the
        // expanded touch area.
        m_InfoArea = findViewById(R.id.dial_pad_info);
        m_InfoArea.setOnLongClickListener(m_InfoAreaLongClickListener);
        
        m_TextPhoneNumber = (TextView)findViewById(R.id.dial_pad_phone_number_text);
        
        // Extend the phone number's touch area down to the full height of the info area
        m_InfoArea.post(new Runnable() 
        {
            public void run() 
            {
                if(m_TextPhoneNumber != null)
                {
                	Rect delegateArea = new Rect();
                	m_TextPhoneNumber.getHitRect(delegateArea);
                	// Only the bottom edge is stretched; left, top and right stay at the text
                	// view's own hit rect.
                	delegateArea.bottom = m_InfoArea.getHeight();
	
                	TouchDelegate expandedArea = new TouchDelegate(delegateArea, m_TextPhoneNumber);
	
                	// A TouchDelegate works for the view that holds it, so it is set on the
                	// parent; getParent returns a ViewParent, so the check guards the cast.
                	if(View.class.isInstance(m_TextPhoneNumber.getParent()))
                		((View)m_TextPhoneNumber.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
	}
	
	/**
	 * Re-attaches listeners to digits 0-9 and rebuilds their labels for the given layout; zero
	 * also gets the long press that adds "+". The sub texts are padded to four characters so
	 * monospace landscape labels line up, e.g. "abc " gives "2 abc " in landscape and "2\nabc" in
	 * portrait.
	 */
	protected void setupButtons(boolean landscape)
	{
        float mainSize = getResources().getDimension(R.dimen.popup_dial_number_main_size);
        float subTextSize = getResources().getDimension(R.dimen.popup_dial_number_subtext_size);
        ColorStateList color = getResources().getColorStateList(R.drawable.popup_dial_text_color_button);
		
	    final Button buttonOne = (Button)findViewById(R.id.DialPopupDialNumberOne);
	    buttonOne.setOnClickListener(mDialNumberClickListener);
	    buttonOne.setText(createDialpadButtonSpannable(landscape, "1", "    ", mainSize, subTextSize, color));

	    final Button buttonTwo = (Button)findViewById(R.id.DialPopupDialNumberTwo);
	    buttonTwo.setOnClickListener(mDialNumberClickListener);
	    buttonTwo.setText(createDialpadButtonSpannable(landscape, "2", "abc ", mainSize, subTextSize, color));

	    final Button buttonThree = (Button)findViewById(R.id.DialPopupDialNumberThree);
	    buttonThree.setOnClickListener(mDialNumberClickListener);
	    buttonThree.setText(createDialpadButtonSpannable(landscape, "3", "def ", mainSize, subTextSize, color));

	    final Button buttonFour = (Button)findViewById(R.id.DialPopupDialNumberFour);
	    buttonFour.setOnClickListener(mDialNumberClickListener);
	    buttonFour.setText(createDialpadButtonSpannable(landscape, "4", "ghi ", mainSize, subTextSize, color));

	    final Button buttonFive = (Button)findViewById(R.id.DialPopupDialNumberFive);
	    buttonFive.setOnClickListener(mDialNumberClickListener);
	    buttonFive.setText(createDialpadButtonSpannable(landscape, "5", "jkl ", mainSize, subTextSize, color));

	    final Button buttonSix = (Button)findViewById(R.id.DialPopupDialNumberSix);
	    buttonSix.setOnClickListener(mDialNumberClickListener);
	    buttonSix.setText(createDialpadButtonSpannable(landscape, "6", "mno ", mainSize, subTextSize, color));

	    final Button buttonSeven = (Button)findViewById(R.id.DialPopupDialNumberSeven);
	    buttonSeven.setOnClickListener(mDialNumberClickListener);
	    buttonSeven.setText(createDialpadButtonSpannable(landscape, "7", "pqrs", mainSize, subTextSize, color));

	    final Button buttonEight = (Button)findViewById(R.id.DialPopupDialNumberEight);
	    buttonEight.setOnClickListener(mDialNumberClickListener);
	    buttonEight.setText(createDialpadButtonSpannable(landscape, "8", "tuv ", mainSize, subTextSize, color));

	    final Button buttonNine = (Button)findViewById(R.id.DialPopupDialNumberNine);
	    buttonNine.setOnClickListener(mDialNumberClickListener);
	    buttonNine.setText(createDialpadButtonSpannable(landscape, "9", "wxyz", mainSize, subTextSize, color));
	    
	    final Button buttonZero = (Button)findViewById(R.id.DialPopupDialNumberZero);
	    buttonZero.setOnClickListener(mDialNumberClickListener);
	    buttonZero.setOnLongClickListener(m_ZeroButtonLongClickListener);
	    buttonZero.setText(createDialpadButtonSpannable(landscape, "0", "+   ", mainSize, subTextSize, color));	    
	}
	
	@Override
    protected void onNewIntent(Intent newIntent)
    {
		super.onNewIntent(newIntent);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches startActivityForResult in m_SelectContactOnClickListener; a
		// cancelled pick leaves the dialled number unchanged.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			// Contact was successfully selected from the contact popup
			setPhoneNumber((PhoneNumber)data.getExtras().get("PHONE_NUMBER"));
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Feedback is started here and stopped in onStop, so it only runs while the activity is
		// visible.
		m_ButtonFeedback.start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		m_ButtonFeedback.stop();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
        m_ButtonFeedback.resume();
        // Turns back on the controls the call button disabled when it launched CallActivity, so
        // they work again when the user comes back.
        setLeftNavBarButtonEnabled(true);
        
        if(m_ContactButton != null)
        	m_ContactButton.setEnabled(true);
        
        // The buffer may have been cleared by the call button or changed by a contact result, so
        // the text view is synced again here.
        updateDisplayForDialledNumber();
	}

	@Override
	protected void onPause()
	{
		// Paused before super.onPause, the reverse of onResume, where it resumes after super.
		m_ButtonFeedback.pause();
		super.onPause();
	}
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Nulled after dispose so it is released only once; the digit listener checks for null
        // before giving feedback.
        if (m_ButtonFeedback != null)
        {
            m_ButtonFeedback.dispose();
            m_ButtonFeedback = null;
        }
    }
    
    /**
     * Builds the digit, a separator and the letters as one string, then applies two spans: a bold
     * digit at mainSize and the letters at subTextSize. In portrait the separator is a newline and
     * the letters are trimmed, and a blank result becomes one space so the "1" key still has a
     * second line. In landscape the separator is a space and the padding is kept.
     */
    private static CharSequence createDialpadButtonSpannable(boolean landscape, String number, String subText, float mainSize, float subTextSize, ColorStateList color)
    {
    	int numberLength = number.length();
    	
    	if(!landscape)
    	{
			subText = subText.trim();
			if(subText.length() == 0)
				subText = " ";
    	}
    	
    	int subTextLength = subText.length();
        Spannable spannable = new SpannableString(number + (landscape ? " " : "\n") + subText);
        
        spannable.setSpan(new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)mainSize, color, color), 0, numberLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts at numberLength, so it covers the separator plus the letters,
        // hence the +1; for "2\nabc" the digit span is [0,1) and the letter span is [1,5).
        spannable.setSpan(new TextAppearanceSpan(landscape ? "monospace" : "sans_serif", Typeface.NORMAL, (int)subTextSize, color, color), numberLength, numberLength + subTextLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private ImageButton m_ContactButton;
    /**
     * A plain View; the CALL and headset key handlers click it as well.
     */
    private View m_CallButton;
    private StringBuilder m_DialledNumber;
    private ButtonFeedback m_ButtonFeedback;
    
    private TextView m_TextPhoneNumber;
    private View m_InfoArea;
    
    /**
     * Adds cut and copy when the dialled text is not blank and paste when the clipboard has text.
     * An empty list returns false, so the long press is not consumed. A chosen item is found again
     * by comparing its label with the localized system strings.
     */
    private View.OnLongClickListener m_InfoAreaLongClickListener = new View.OnLongClickListener()
    {
		public boolean onLongClick(View view) 
		{
			boolean consume = true;
			final Vector<String> tempItems = new Vector<String>();

			boolean hasString;
			if(StringUtils.isNullBlankOrEmpty(m_DialledNumber.toString()))
				hasString = false;
			else
				hasString = true;
			
			ClipboardManager clipboard;
            clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            boolean hasClipboardData = clipboard.hasText();
            
            // Menu items available for the info area
            if(view == m_InfoArea)
            {
	            if(hasString)
	            {
	                tempItems.add(getString(android.R.string.cut));
	                tempItems.add(getString(android.R.string.copy));
	            }
	            if(hasClipboardData)
	            	tempItems.add(getString(android.R.string.paste));
            }

            // Copied into an array because AlertDialog.Builder.setItems takes CharSequence[].
            CharSequence[] items = new CharSequence[tempItems.size()];
            for(int i = 0; i < tempItems.size(); ++i)
            {
            	items[i] = tempItems.get(i);
            }

            if(items.length > 0)
            {
	            // Create and show alert dialog
	            AlertDialog.Builder builder = new AlertDialog.Builder(DialActivity.this);
	
	            builder.setItems(items, new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int item) 
	                {
	                    final ClipboardManager _clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	                	// The dialog item index matches tempItems, because items was filled from
	                	// it in the same order.
	                	String itemString = tempItems.get(item);
	
	                    if(itemString.equalsIgnoreCase(getString(android.R.string.cut)))
	                    {
	                        // The clipboard gets the formatted form that is on screen, while the
	                        // buffer keeps the raw characters.
	                        _clipboard.setText(PhoneNumberUtils.formatNumber(m_DialledNumber.toString()));
	
	                        m_DialledNumber.delete(0, m_DialledNumber.length());
	                        updateDisplayForDialledNumber();
	                    } 
	                    else if(itemString.equalsIgnoreCase(getString(android.R.string.copy)))
	                    {
	                        _clipboard.setText(PhoneNumberUtils.formatNumber(m_DialledNumber.toString()));
	                    } 
	                    else if(itemString.equalsIgnoreCase(getString(android.R.string.paste)))
	                    {
	                        // Paste replaces the whole number instead of inserting at a cursor.
	                        m_DialledNumber.delete(0, m_DialledNumber.length());

	                        // Letters become keypad digits and unsupported characters are dropped,
	                        // e.g. "1-800-FLOWERS" becomes "1-800-3569377".
	                        StringBuffer output = pasteFormatter(_clipboard.getText().toString());
	                        	                        
	                        m_DialledNumber.append(output);
	                        updateDisplayForDialledNumber();
	                    }
	                }
	            });
	
            	builder.show();
            }
            else
            {
				consume = false;
            }
            
			return consume;
		}
    };
    
    /**
     * Maps the clicked view id to the character to append and a tone index; star uses tone 10 and
     * pound 11. An id that matches no key falls through to "0" and tone 0. Hardware digit keys
     * reach this through performClick.
     */
    private View.OnClickListener mDialNumberClickListener = new View.OnClickListener()
    {
		public void onClick(View view)
		{
			String appendChar = "0";
			int toneChar = 0;
			
			int vid = view.getId();
			if(vid == R.id.DialPopupDialNumberOne)
			{
				appendChar = "1";
				toneChar = 1;
			}
			else if(vid == R.id.DialPopupDialNumberTwo)
			{
				appendChar = "2";
				toneChar = 2;
			}
			else if(vid == R.id.DialPopupDialNumberThree)
			{
				appendChar = "3"; 
				toneChar = 3;
			}
			else if(vid == R.id.DialPopupDialNumberFour)
			{
				appendChar = "4";
				toneChar = 4;
			}
			else if(vid == R.id.DialPopupDialNumberFive)
			{
				appendChar = "5";
				toneChar = 5;
			}
			else if(vid == R.id.DialPopupDialNumberSix)
			{
				appendChar = "6";
				toneChar = 6;
			}
			else if(vid == R.id.DialPopupDialNumberSeven)
			{
				appendChar = "7";
				toneChar = 7;
			}
			else if(vid == R.id.DialPopupDialNumberEight)
			{
				appendChar = "8";
				toneChar = 8;
			}
			else if(vid == R.id.DialPopupDialNumberNine)
			{
				appendChar = "9";
				toneChar = 9;
			}
			else if(vid == R.id.DialPopupDialNumberZero)
			{
				appendChar = "0"; 
				toneChar = 0;
			}
			else if(vid == R.id.DialPopupDialNumberStar)
			{
				appendChar = "*"; 
				toneChar = 10;
			}
			else if(vid == R.id.DialPopupDialNumberPound)
			{
				appendChar = "#"; 
				toneChar = 11;
			}
			
			m_DialledNumber.append(appendChar);
			updateDisplayForDialledNumber();

			// m_ButtonFeedback is set to null in onDestroy, so a late click skips the tone.
			if (m_ButtonFeedback != null)
			{
			    m_ButtonFeedback.giveFeedback(toneChar);
			}
		}
    };
    
    private View.OnClickListener m_SelectContactOnClickListener = new View.OnClickListener() 
	{
        public void onClick(View view) 
        {
            Intent intent = new Intent(DialActivity.this, ContactSelectorActivity.class);
            intent.putExtra("LAUNCH_FROM_DIAL", "LAUNCH_FROM_DIAL");
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(intent, 1);
        }
    };
	
    private View.OnClickListener mDialEraseClickListener = new View.OnClickListener() 
	{
        public void onClick(View view) 
        {
            // Erasing an empty number does nothing.
            if(m_DialledNumber.length() > 0)
            {
            	m_DialledNumber.deleteCharAt(m_DialledNumber.length() - 1);
            	updateDisplayForDialledNumber();
            }
        }
    };
    
    private View.OnLongClickListener m_DialEraseLongClickListener = new View.OnLongClickListener() 
	{
		public boolean onLongClick(View view) 
		{
            if(m_DialledNumber.length() > 0)
            {
                m_DialledNumber.delete(0, m_DialledNumber.length());
                updateDisplayForDialledNumber();
            }
            // Returns true even when nothing was cleared, so the long press is consumed and the
            // single-character erase does not also run.
            return true;
		}
    };
    
    private View.OnLongClickListener m_ZeroButtonLongClickListener = new View.OnLongClickListener() 
	{
		public boolean onLongClick(View view) 
		{
			// Appends "+" in place of "0"; returning true stops the click listener from also
			// adding a "0". KEYCODE_PLUS reaches this through performLongClick.
			m_DialledNumber.append("+");
			updateDisplayForDialledNumber();        	
            return true;
		}
    };
    
    private View.OnClickListener m_CallButtonClickListener = new View.OnClickListener() 
	{
        public void onClick(View view) 
        {
            // If conversion gives null or blank text, nothing happens and the dialled text is
            // kept.
            if(m_DialledNumber.length() >= 1)
            {
                // Convert the dialled text into the actual phone number
            	String cleanedPhoneNumber = PhoneNumberConverter.convertToActual(m_DialledNumber.toString());
                
            	if(!StringUtils.isNullBlankOrEmpty(cleanedPhoneNumber))
            	{
                    // Disable the navigation and contact buttons while the call is being started
                    setLeftNavBarButtonEnabled(false);
                    if(m_ContactButton != null)
                    	m_ContactButton.setEnabled(false);
                    
                    Intent callIntent = new Intent(DialActivity.this, CallActivity.class);
                    callIntent.putExtra("PHONE_NUMBER", cleanedPhoneNumber);

                    startActivity(callIntent);

                    // Cleared after the call starts, so returning to the pad shows an empty
                    // number.
                    m_DialledNumber.delete(0, m_DialledNumber.length());
                    updateDisplayForDialledNumber();
            	}
            }
        }
    };
    
    /**
     * Checks each character in turn: a letter in either case becomes its keypad digit,
     * "*#1234567890+- " are copied unchanged, and anything else, such as "(" or ".", is dropped.
     * An empty input gives an empty buffer.
     */
    private static StringBuffer pasteFormatter(String input)
    {
		String text;
        StringBuffer temp = new StringBuffer();
        for(int i = 0; i < input.length(); i++)
        {
            text = input.substring(i, (i + 1));
            if("abcABC".contains(text))
                temp.append("2");
            else if("defDEF".contains(text))
                temp.append("3");
            else if("ghiGHI".contains(text))
                temp.append("4");
            else if("jklJKL".contains(text))
                temp.append("5");
            else if("mnoMNO".contains(text))
                temp.append("6");
            else if("pqrsPQRS".contains(text))
                temp.append("7");
            else if("tuvTUV".contains(text))
                temp.append("8");
            else if("wxyzWXYZ".contains(text))
                temp.append("9");
            else if("*#1234567890+- ".contains(text))
                temp.append(text);
        }
        return temp;
    }
    
    private void setPhoneNumber(PhoneNumber phoneNumber)
    {
    	m_DialledNumber.delete(0, m_DialledNumber.length());
    	
    	// When PhoneNumber.isNullOrEmpty reports true or the value is the PhoneNumber.EMPTY
    	// constant, the buffer is left empty.
    	if(!PhoneNumber.isNullOrEmpty(phoneNumber) && phoneNumber != PhoneNumber.EMPTY)
    		m_DialledNumber.append(phoneNumber.getInnerId());
    	
        updateDisplayForDialledNumber();
    }
    
    private void updateDisplayForDialledNumber()
    {
    	if(m_TextPhoneNumber != null)
    	{
    		// The text view shows the PhoneNumberUtils formatted text, while m_DialledNumber keeps
    		// the raw characters used for calling and editing.
    		m_TextPhoneNumber.setText(PhoneNumberUtils.formatNumber(m_DialledNumber.toString()));
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Defaults to handled; only unmapped keys report the result of super.onKeyDown.
        boolean handled = true;

        // Down events of a press already being tracked go to the else branch, where HEADSETHOOK
        // matches no key and reaches super.
        if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK && !event.isTracking())
        {
        	// Signals start tracking long-press, so onKeyLongPress is performed
        	event.startTracking();
        }
        else
        {
            if(keyCode == KeyEvent.KEYCODE_CALL)
            {
                if(m_CallButton != null)
                {
                	m_CallButton.performClick();
                }
            }
            else
            {
                // On BlackBerry devices the letter keys W,E,R,S,D,F,Z,X,C also enter 1-9, A enters
                // star, Q enters pound and O enters plus.
                boolean isBlackberry = DeviceHelper.isBlackberry();

                if(keyCode == KeyEvent.KEYCODE_0)
                {
                    findViewById(R.id.DialPopupDialNumberZero).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_1 || (isBlackberry && keyCode == KeyEvent.KEYCODE_W))
                {
                    findViewById(R.id.DialPopupDialNumberOne).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_2 || (isBlackberry && keyCode == KeyEvent.KEYCODE_E))
                {
                    findViewById(R.id.DialPopupDialNumberTwo).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_3 || (isBlackberry && keyCode == KeyEvent.KEYCODE_R))
                {
                    findViewById(R.id.DialPopupDialNumberThree).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_4 || (isBlackberry && keyCode == KeyEvent.KEYCODE_S))
                {
                    findViewById(R.id.DialPopupDialNumberFour).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_5 || (isBlackberry && keyCode == KeyEvent.KEYCODE_D))
                {
                    findViewById(R.id.DialPopupDialNumberFive).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_6 || (isBlackberry && keyCode == KeyEvent.KEYCODE_F))
                {
                    findViewById(R.id.DialPopupDialNumberSix).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_7 || (isBlackberry && keyCode == KeyEvent.KEYCODE_Z))
                {
                    findViewById(R.id.DialPopupDialNumberSeven).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_8 || (isBlackberry && keyCode == KeyEvent.KEYCODE_X))
                {
                    findViewById(R.id.DialPopupDialNumberEight).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_9 || (isBlackberry && keyCode == KeyEvent.KEYCODE_C))
                {
                    findViewById(R.id.DialPopupDialNumberNine).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_STAR || (isBlackberry && keyCode == KeyEvent.KEYCODE_A))
                {
                    findViewById(R.id.DialPopupDialNumberStar).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_POUND || (isBlackberry && keyCode == KeyEvent.KEYCODE_Q))
                {
                    findViewById(R.id.DialPopupDialNumberPound).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL)
                {
                    findViewById(R.id.DialPopupEraseButton).performClick();
                }
                else if(keyCode == KeyEvent.KEYCODE_PLUS || (isBlackberry && keyCode == KeyEvent.KEYCODE_O))
                {
                    findViewById(R.id.DialPopupDialNumberZero).performLongClick();
                }
                else
                {
                    // Unmapped keys such as back or volume keep their default handling.
                    handled = super.onKeyDown(keyCode, event);
                }
            }
        }

        return(handled);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Consume long presses of the headset button
        if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
            return(true);

        return(super.onKeyLongPress(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releasing the headset button presses the call button unless the key event was canceled.
        if((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && !event.isCanceled())
        {
            if (m_CallButton != null)
            {
                m_CallButton.performClick();
            }
        }

        return(super.onKeyUp(keyCode, event));
    }
}
