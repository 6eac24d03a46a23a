/*
 * A demo screen whose four buttons each start one of two activities. Two buttons open
 * DialActivity, one of them adding the show-back-button extra. The other two open CallActivity
 * with a fixed phone number, and the second of these also passes a caller display name.
 */
package com.fennebex.api.activity.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennebex.api.R;
import com.fennebex.api.activity.call.CallActivity;
import com.fennebex.api.activity.dial.DialActivity;

public class SampleActivity extends Activity {

    /**
     * The listeners are created once per activity instance as fields and attached to their buttons
     * in onCreate.
     */
    private View.OnClickListener m_LaunchDialPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
            Intent dialIntent = new Intent(SampleActivity.this, DialActivity.class);
            SampleActivity.this.startActivity(dialIntent);
        }
    };

    private View.OnClickListener m_LaunchDialPadWithBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
            Intent dialIntent = new Intent(SampleActivity.this, DialActivity.class);
            // Only this launcher sets the extra to true; the plain launcher leaves it out, so
            // DialActivity gets whatever default it applies.
            dialIntent.putExtra(DialActivity.OPTIONAL_EXTRA_SHOW_BACK_BUTTON, true);
            SampleActivity.this.startActivity(dialIntent);
        }
    };

    private View.OnClickListener m_LaunchCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
            Intent callIntent = new Intent(SampleActivity.this, CallActivity.class);
            // Extras are looked up by exact key, so this literal key has to match the one the
            // receiving activity reads.
            callIntent.putExtra("PHONE_NUMBER", "5555550100");
            SampleActivity.this.startActivity(callIntent);
        }
    };

    private View.OnClickListener m_LaunchCallWithDisplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
            Intent callIntent = new Intent(SampleActivity.this, CallActivity.class);
            callIntent.putExtra("PHONE_NUMBER", "5555550100");
            // Same number as the plain call launcher, with a display name added under
            // CALL_DISPLAY.
            callIntent.putExtra("CALL_DISPLAY", "Sample Caller");
            SampleActivity.this.startActivity(callIntent);
        }
    };

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_sample);

        // setContentView must run first; findViewById returns null for an id missing from the
        // layout, and the chained call would then throw NullPointerException.
        findViewById(R.id.sample_dialpad_button).
                setOnClickListener(m_LaunchDialPadClickListener);
        findViewById(R.id.sample_dialpad_withback_button).
                setOnClickListener(m_LaunchDialPadWithBackClickListener);
        findViewById(R.id.sample_call_button).
                setOnClickListener(m_LaunchCallClickListener);
        findViewById(R.id.sample_call_with_call_display_button).
                setOnClickListener(m_LaunchCallWithDisplayClickListener);
    }
}
