/*
 * Subclasses AudioTrack with two constructors that forward every argument to the platform class;
 * the second also takes an audio session id. play and stop delegate to AudioTrack and rethrow its
 * IllegalStateException unchanged.
 */
package com.fennebex.media;

import android.annotation.TargetApi;
import android.media.AudioTrack;

public class FennebexAudioTrack extends AudioTrack
{
	public FennebexAudioTrack(int _streamType, int _sampleRateInHz, int _channelConfig, int _audioFormat, int _bufferSizeInBytes, int _mode) throws IllegalArgumentException
    {
		super(_streamType, _sampleRateInHz, _channelConfig, _audioFormat, _bufferSizeInBytes, _mode);
    }
    
    /**
     * The session-id form needs API 9 or later. The annotation only affects lint and does no check
     * at run time.
     */
    @TargetApi(9)
	public FennebexAudioTrack(int _streamType, int _sampleRateInHz, int _channelConfig, int _audioFormat, int _bufferSizeInBytes, int _mode, int _sessionId) throws IllegalArgumentException
    {
		super(_streamType, _sampleRateInHz, _channelConfig, _audioFormat, _bufferSizeInBytes, _mode, _sessionId);
    }

	@Override
    public void play() throws IllegalStateException
    {
        try
        {
        	super.play();
        }
        catch(IllegalStateException except)
        {

            throw except;
        }
    }
    
    @Override
    public void stop() throws IllegalStateException
    {
        try
        {
        	super.stop();
        }
        catch(IllegalStateException except)
        {

            throw except;
        }
    }
}
