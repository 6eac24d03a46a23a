/*
 * Plays a short sound for each dial-pad key from asset files, one MediaPlayer per key. start reads
 * the dial-tone setting and, when tones are on, prepares the players in the background;
 * giveFeedback replays a ready player or, when none is ready, forces a reload and plays it once
 * prepared. m_Started gates both loading and keeping players, so players prepared after stop are
 * released rather than stored.
 */
package com.fennebex.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.fennebex.helper.AsyncTaskHelper;
import com.fennebex.helper.DeviceHelper;
import com.fennebex.utils.ContextHelper;
import com.fennebex.utils.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class ButtonFeedback implements Disposable {

    private Context m_Context;
    private boolean m_Started;
    private boolean m_DialPressTone = false;
    /**
     * Maps key codes 0 to 11 to asset names: digits to their own file, 10 to the star tone and 11
     * to the pound tone.
     */
    private Hashtable<Integer, String> m_FileNames;
    /**
     * Set to null on destroy; readers copy it to a local first so a concurrent destroy cannot null
     * it under them.
     */
    private Hashtable<Integer, MediaPlayer> m_MediaPlayers;
    private List<MediaPlayer> m_PendingMediaPlayers;
    private boolean m_inCall = false;
    private static final float TONE_RELATIVE_VOLUME_MAIN = 0.6f;
    private static final float TONE_RELATIVE_VOLUME_IN_CALL = 0.4f;

    public ButtonFeedback(Context context, boolean inCall) {
        super();
        this.m_FileNames = new Hashtable<Integer, String>();
        this.m_FileNames.put(0, "0.mp3");
        this.m_FileNames.put(1, "1.mp3");
        this.m_FileNames.put(2, "2.mp3");
        this.m_FileNames.put(3, "3.mp3");
        this.m_FileNames.put(4, "4.mp3");
        this.m_FileNames.put(5, "5.mp3");
        this.m_FileNames.put(6, "6.mp3");
        this.m_FileNames.put(7, "7.mp3");
        this.m_FileNames.put(8, "8.mp3");
        this.m_FileNames.put(9, "9.mp3");
        this.m_FileNames.put(10, "star.mp3");
        this.m_FileNames.put(11, "pound.mp3");
        this.m_Context = ContextHelper.toApplicationContext(context);
        this.m_inCall = inCall;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void start() {
        // Tones are on when the setting is 1, with 1 assumed if it is missing, and always on for
        // BlackBerry, although createMediaPlayers loads no files there.
        this.m_DialPressTone = Settings.System.getInt(this.m_Context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1
                || DeviceHelper.isBlackberry();
        // Must be set before createMediaPlayers, because addMediaPlayer loads nothing while
        // m_Started is false.
        this.m_Started = true;
        this.createMediaPlayers();
    }

    public void stop() {
        // Cleared first so in-flight loads and onPrepared callbacks stop storing players even
        // before the background cleanup runs.
        this.m_Started = false;
        AsyncTaskHelper.execute(new Runnable() {

            @Override
            public void run() {
                // A start that came in the meantime keeps the players.
                if (!m_Started)
                    destroyMediaPlayers();
            }
        });
    }

    private void destroyMediaPlayers() {
        // Detached before releasing, so later readers of m_MediaPlayers see null instead of
        // released players.
        Hashtable<Integer, MediaPlayer> copy = this.m_MediaPlayers;
        this.m_MediaPlayers = null;
        if (copy != null) {
            for (MediaPlayer mp : copy.values()) {
                // isPlaying and stop may throw IllegalStateException for a player in a bad state;
                // it is swallowed so release still runs for every player.
                try {
                    if (mp.isPlaying())
                        mp.stop();
                }
                catch (IllegalStateException ise) {
                }
                mp.release();
            }
        }
    }

    @Override
    public void dispose() {
        this.destroyMediaPlayers();
    }

    private void createMediaPlayers() {
        // Created only when missing, so a start whose matching stop cleanup was skipped reuses the
        // surviving players.
        if (this.m_MediaPlayers == null)
            this.m_MediaPlayers = new Hashtable<Integer, MediaPlayer>();

        if (this.m_PendingMediaPlayers == null)
            // Added to on background threads and removed from on the main thread.
            this.m_PendingMediaPlayers = Collections.synchronizedList(new ArrayList<MediaPlayer>());

        if (this.m_DialPressTone == true && !DeviceHelper.isBlackberry())
        {
            // NOTE: Loading the tone files can be slow, so the players are prepared in the background.
            this.addMediaPlayersAsync();
        }
    }

    private void addMediaPlayersAsync() {
        AsyncTaskHelper.execute(new Runnable() {

            @Override
            public void run() {
                // Force is false, so keys that already have a player are skipped.
                for (Integer key : m_FileNames.keySet()) {
                    addMediaPlayer(key, m_FileNames.get(key), false, null);
                }
            }

        });
    }

    private void addMediaPlayerAsync(final int _toneDTMF, final String _fileName, final boolean _force, final OnFileAddedListener _onFileAddedListener) {
        AsyncTaskHelper.execute(new Runnable() {

            @Override
            public void run() {
                addMediaPlayer(_toneDTMF, _fileName, _force, _onFileAddedListener);
            }
        });
    }

    /**
     * Never blocks on loading: a missing or unprepared player triggers a background load, and the
     * tone then plays through m_FileAddedListener.
     */
    public void giveFeedback(final int tone) {
        AudioManager am = (AudioManager) this.m_Context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        // NOTE: Tones are only played in normal ringer mode; silent and vibrate stay silent.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (this.m_DialPressTone) {
                    Hashtable<Integer, MediaPlayer> mediaPlayers = this.m_MediaPlayers;
                    if (mediaPlayers != null) {
                        try {
                            // NOTE: Avoid race conditions
                            MediaPlayer mp = mediaPlayers.get(tone);
                            // A player with no positive duration counts as unusable and is
                            // replaced by a forced reload.
                            if (mp != null && mp.getDuration() > 0) {
                                // Pausing and seeking to zero restarts a tone still sounding, so
                                // rapid presses each start the tone from the beginning.
                                if (mp.isPlaying())
                                    mp.pause();

                                mp.seekTo(0);
                                mp.start();
                            }
                            else {
                                // Force true lets the load proceed though the key may already be
                                // mapped.
                                this.addMediaPlayerAsync(tone, this.m_FileNames.get(tone), true, this.m_FileAddedListener);
                            }
                        }
                        catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }
                    }
                }

                break;
        }
    }

    public void stopToneDelayed() {
    }

    private OnFileAddedListener m_FileAddedListener = new OnFileAddedListener() {

        @Override
        public void onFileAdded(int _toneKey) {
            // Runs from onPrepared right after the new player is stored, so giveFeedback then
            // finds and starts it.
            Hashtable<Integer, MediaPlayer> mediaPlayers = m_MediaPlayers;
            MediaPlayer mp = mediaPlayers.get(_toneKey);
            if (mp != null)
                giveFeedback(_toneKey);
        }
    };

    private interface OnFileAddedListener {
        void onFileAdded(int _toneKey);
    }

    private void addMediaPlayer(final int _toneDTMF, String _fileName, final boolean _force, final OnFileAddedListener _onFileAddedListener) {
        Context context = this.m_Context;
        Hashtable<Integer, MediaPlayer> mediaPlayers = this.m_MediaPlayers;
        // Loads only with a context, a live map and m_Started set, and either no player for the
        // key yet or force requested; a preload for key 3 after a forced load already stored one
        // is skipped.
        boolean result = context != null && mediaPlayers != null && this.m_Started && (!this.m_MediaPlayers.containsKey(_toneDTMF) || _force);
        if (result) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(_fileName);
                if (afd != null) {
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    if (this.m_PendingMediaPlayers != null)
                        this.m_PendingMediaPlayers.add(mediaPlayer);

                    // In a call tones use the voice-call stream at 0.4 volume; otherwise the music
                    // stream at 0.6.
                    mediaPlayer.setAudioStreamType(this.m_inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                    final float volume = this.m_inCall ? TONE_RELATIVE_VOLUME_IN_CALL : TONE_RELATIVE_VOLUME_MAIN;
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer _mp) {
                            Hashtable<Integer, MediaPlayer> mediaPlayers = m_MediaPlayers;
                            MediaPlayer oldMediaPlayer = mediaPlayers != null ? mediaPlayers.get(_toneDTMF) : null;
                            // The old player is released only now, when its replacement is ready,
                            // so it keeps serving until then.
                            if (oldMediaPlayer != null && _force) {
                                if (oldMediaPlayer.isPlaying())
                                    oldMediaPlayer.stop();

                                oldMediaPlayer.release();
                                oldMediaPlayer = null;
                            }

                            // Without force an existing player wins and the new one is released;
                            // after stop or destroy the new one is released too.
                            boolean add = mediaPlayers != null && m_Started && oldMediaPlayer == null;
                            if (add) {
                                mediaPlayers.put(_toneDTMF, _mp);
                                if (_onFileAddedListener != null)
                                    _onFileAddedListener.onFileAdded(_toneDTMF);
                            }
                            else {
                                _mp.release();
                            }
                            if (m_PendingMediaPlayers != null)
                                m_PendingMediaPlayers.remove(_mp);
                        }
                    });

                    mediaPlayer.prepareAsync();
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
