/*
 * Emulates audio focus on older platforms by broadcasting music-player commands: requestFocus
 * pauses music that is playing right now, and releaseFocus resumes it only if that request found
 * music active. m_Focused keeps each call from repeating, and isMusicActive carries what
 * pauseMusic saw over to restartMusic.
 */
package com.fennebex.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class AudioFocusOld extends AudioFocus {

    private AudioManager m_AudioManager;
    private Context m_Context;
    private boolean m_Focused = false;
    private boolean isMusicActive = false;
    static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";

    @Override
    protected void init(Context _context) {
        super.init(_context);
        this.m_Context = _context;
        this.m_AudioManager = (AudioManager)this.m_Context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void requestFocus(int _audioStream, int _duration) {
        if(!this.m_Focused)
        {
            //NOTE: Pause music
            pauseMusic();
            this.m_Focused = true;
        }
    }

    @Override
    public void releaseFocus() {
        if(this.m_Focused)
        {
            //NOTE: Restart music
            restartMusic();
            this.m_Focused = false;
        }
    }

    private void pauseMusic()
    {
        isMusicActive = m_AudioManager.isMusicActive();
        if (isMusicActive) {
            Intent intent = new Intent(PAUSE_ACTION);
            m_Context.sendBroadcast(intent);
        }
    }

    private void restartMusic()
    {
        // Sends a toggle, not a play command, so it relies on the player still being paused by
        // pauseMusic; when nothing was playing, no broadcast goes out.
        if(isMusicActive)
        {
            Intent intent = new Intent(TOGGLEPAUSE_ACTION);
            m_Context.sendBroadcast(intent);
        }
    }

}
