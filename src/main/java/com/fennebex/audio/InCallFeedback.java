/*
 * Plays call-progress tones, ringback and busy, on the voice-call stream through one ToneGenerator
 * at a time. startTone and stopTone share a lock, so starting a tone first stops and releases any
 * current generator, and stopTone leaves the field null so repeated stops do nothing.
 */
package com.fennebex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fennebex.utils.ContextHelper;

public class InCallFeedback {

    private Object m_ToneGeneratorLock = new Object();
    private ToneGenerator m_ToneGenerator;
    private Context m_Context;
    /**
     * Volume on ToneGenerator's 0 to 100 scale.
     */
    private final static int TONE_RELATIVE_VOLUME = 80;

    public InCallFeedback(Context _context) {
        this.m_Context = ContextHelper.toApplicationContext(_context);
    }

    public void startRingingTone() {
        this.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
    }

    public void startBusyTone() {
        this.startTone(ToneGenerator.TONE_CDMA_NETWORK_BUSY);
    }

    public Context getContext() {
        return this.m_Context;
    }

    private void startTone(int tone) {
        synchronized (this.m_ToneGeneratorLock) {
            this.stopTone();
            try {
                this.m_ToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_RELATIVE_VOLUME);
                this.m_ToneGenerator.startTone(tone);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void stopTone() {
        synchronized (this.m_ToneGeneratorLock) {
            if (this.m_ToneGenerator != null) {
                this.m_ToneGenerator.stopTone();
                this.m_ToneGenerator.release();
                this.m_ToneGenerator = null;
            }
        }
    }
}
