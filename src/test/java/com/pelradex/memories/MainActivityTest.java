/*
 * Starts the main activity of the app under Robolectric, finds its WebView by walking the view
 * tree, and checks the page it loads and the orientation it asks for. On a phone it loads the
 * bundled start page in portrait. With the xlarge qualifier it reports a large screen and asks for
 * landscape. start completes the page load through the WebView client, so no load timeout is left
 * pending after a test.
 */
package com.pelradex.memories;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void loadsTheStartPageInPortraitOnAPhone()
	{
		MainActivity activity = start();

		WebView webView = findWebView(activity.getWindow().getDecorView());
		assertNotNull(webView);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void runsInLandscapeOnAnXlargeScreen()
	{
		MainActivity activity = start();

		assertTrue(activity.isScreenLarge());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	/**
	 * Starts the app; the device's WebView then reports the page loaded, which stops Cordova's load
	 * timeout (else its error dialog turns up 20 s later, in another test).
	 */
	private static MainActivity start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = findWebView(activity.getWindow().getDecorView());
		String url = shadowOf(webView).getLastLoadedUrl();
		// The started callback comes before the finished one, the same order as a real page load.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		return activity;
	}

	private static WebView findWebView(View _view)
	{
		// Searches depth-first, children in order, and returns the first WebView found, or null
		// when there is none.
		if (_view instanceof WebView)
			return (WebView) _view;
		if (_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
			{
				WebView found = findWebView(((ViewGroup) _view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
