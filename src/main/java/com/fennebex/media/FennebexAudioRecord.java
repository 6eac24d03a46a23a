/*
 * Subclasses AudioRecord and logs the requested audio source when an instance is constructed.
 * Starting and stopping delegate straight to the platform class.
 */
package com.fennebex.media;

import android.media.AudioRecord;
import android.util.Log;

public class FennebexAudioRecord extends AudioRecord
{
    public FennebexAudioRecord(int _audioSource, int _sampleRateInHz, int _channelConfig, int _audioFormat, int _bufferSizeInBytes) throws IllegalArgumentException
    {
		// The source goes through getAudioSource, which only logs it at error level and returns it
		// unchanged.
		super(getAudioSource(_audioSource), _sampleRateInHz, _channelConfig, _audioFormat, _bufferSizeInBytes);
    }
    
    private static int getAudioSource(int audioSource) {
    	Log.e("AUDIO SOURCE", "SOURCE IS " + audioSource); 
    	return audioSource;
    }
    
    @Override
    public void startRecording() throws IllegalStateException
    {
        try
        {
        	super.startRecording();
        }
        catch(IllegalStateException except)
        {

            // The exception is rethrown unchanged, so callers see AudioRecord's own failure.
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
