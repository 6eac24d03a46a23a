/*
 * Holds system audio focus through AudioManager: init fetches the manager, and the m_Focused flag
 * makes requestFocus and releaseFocus idempotent, so repeated calls neither stack requests nor
 * abandon focus that was never requested.
 */
package com.fennebex.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusNew extends AudioFocus {

    private AudioManager m_AudioManager;
    private boolean m_Focused = false;
    /**
     * The same listener instance is passed to both request and abandon, since AudioManager
     * identifies the focus request to abandon by its listener.
     */
    private AudioManager.OnAudioFocusChangeListener m_FocusChangedListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected void init(Context _context) {
        super.init(_context);
        this.m_AudioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void requestFocus(int _audioStream, int _duration)
    {
        if(!this.m_Focused)
        {
            this.m_AudioManager.requestAudioFocus(this.m_FocusChangedListener, _audioStream, _duration);
            this.m_Focused = true;
        }
    }

    @Override
    public void releaseFocus()
    {
        if(this.m_Focused)
        {
            this.m_AudioManager.abandonAudioFocus(this.m_FocusChangedListener);
            this.m_Focused = false;
        }
    }
}
