package com.pelradex.memories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennebex.stubs.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the host. Starts the activity named by -Dactivity (MainActivity by
 * default) with the extras of -Dextras (KEY=value;KEY=value, true/false as booleans), does the
 * device's part, runs the main looper for -Dseconds (5), prints the screen's texts and writes
 * target/screen-<activity>.png. Run it with: mvn -q test -Dtest=StartApp [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        String activity = System.getProperty("activity", MainActivity.class.getName());
        // The package of the component is fixed, so -Dactivity must be a fully qualified class
        // name, which Class.forName also loads below.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.pelradex.memories", activity));
        // Each KEY=value entry splits at its first '=', so a value may contain more of them;
        // entries with no key, with no '=', or empty (as when -Dextras is unset) are skipped. For
        // example SHOW_BACK_BUTTON=true;PHONE_NUMBER=6135550100 gives one boolean extra and one
        // string extra.
        for (String extra : System.getProperty("extras", "").split(";"))
        {
            int index = extra.indexOf('=');
            if (index > 0)
            {
                String key = extra.substring(0, index), value = extra.substring(index + 1);
                // Only the exact lowercase true or false become booleans; a value such as True
                // stays a string.
                if (value.equals("true") || value.equals("false"))
                {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                }
                else
                {
                    intent.putExtra(key, value);
                }
            }
        }

        // The device's part: the tone files play, the contacts provider answers.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Four contacts are added: one with a mobile number, one with an accented name and an
        // international home number, one with a work number and a custom Lab number, and one with
        // no number.
        ContactsProviderStandIn.addPhone(resolver, ContactsProviderStandIn.addContact(resolver, "Ada Lovelace"), "6135550101", Phone.TYPE_MOBILE, null);
        ContactsProviderStandIn.addPhone(resolver, ContactsProviderStandIn.addContact(resolver, "\u00c9mile Zola"), "+33155550102", Phone.TYPE_HOME, null);
        long grace = ContactsProviderStandIn.addContact(resolver, "Grace Hopper");
        ContactsProviderStandIn.addPhone(resolver, grace, "2025550103", Phone.TYPE_WORK, null);
        ContactsProviderStandIn.addPhone(resolver, grace, "2025550104", Phone.TYPE_CUSTOM, "Lab");
        ContactsProviderStandIn.addContact(resolver, "No Number");

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(activity).asSubclass(Activity.class), intent).setup();
        // Each round advances the paused main looper by 100 ms and also sleeps 100 ms of real
        // time, so the default of 5 seconds makes 50 rounds.
        long seconds = Long.getLong("seconds", 5);
        for (long i = 0; i < seconds * 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = controller.get().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen of " + activity + ":" + texts);

        // Falls back to 480 by 800 when the decor view was never given a size; measuring and
        // laying out at that exact size must come before drawing into the bitmap.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by the simple class name: com.pelradex.memories.MainActivity writes
        // target/screen-MainActivity.png.
        File png = new File(System.getProperty("basedir", "."), "target/screen-" + activity.substring(activity.lastIndexOf('.') + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    private static void collectTexts(View _view, StringBuilder _texts)
    {
        // An invisible or gone view is skipped together with all its children.
        if (_view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (_view instanceof WebView)
        {
            _texts.append("\n  [web page] ").append(shadowOf((WebView) _view).getLastLoadedUrl());
        }
        // Buttons are TextViews too, so their labels are listed; empty texts are left out.
        if (_view instanceof TextView && ((TextView) _view).getText().length() > 0)
        {
            _texts.append("\n  ").append(((TextView) _view).getText());
        }
        if (_view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
            {
                collectTexts(((ViewGroup) _view).getChildAt(i), _texts);
            }
        }
    }
}
