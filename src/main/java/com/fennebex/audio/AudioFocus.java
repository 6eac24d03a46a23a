/*
 * Chooses and builds an audio-focus implementation at runtime: getInstance loads a subclass by
 * reflection, instantiates it and calls init once before handing it out.
 */
package com.fennebex.audio;

import android.content.Context;
import android.os.Build;

import com.fennebex.helper.ApiLevel;
import com.fennebex.utils.ContextHelper;

public abstract class AudioFocus {

    public static AudioFocus getInstance(Context _context)
    {
        String className = AudioFocus.class.getName();

        // FROYO or later yields com.fennebex.audio.AudioFocusNew, anything earlier yields
        // AudioFocusOld.
        if(ApiLevel.getLevel() >= Build.VERSION_CODES.FROYO)
            className += "New";
        else
            className += "Old";

        try {
            Class<? extends AudioFocus> wrappedClass = Class.forName(className).asSubclass(AudioFocus.class);
            AudioFocus instance = wrappedClass.newInstance();

            instance.init(ContextHelper.toApplicationContext(_context));

            return instance;
        }
        catch (Exception exception){
            // Any reflection or init failure becomes an unchecked exception, so callers need no
            // try block.
            throw new IllegalStateException(exception);
        }
    }

    protected AudioFocus(){}

    protected void init(Context _context)
    {
    }

    public abstract void requestFocus(int _audioStream, int _duration);
    public abstract void releaseFocus();
}
