/*
 * Posts work to the main thread through one Handler bound to the main Looper, created when the
 * class loads and shared by every static method. executeOnMain runs the task inline when already
 * on the main thread; otherwise it queues the task and returns before the task runs.
 */
package com.fennebex.helper;

import android.os.Handler;
import android.os.Looper;

public class MainTaskHelper {
	private static MainTaskHelper s_Instance = new MainTaskHelper();
	
	private Handler m_MainHandler;
	
	private MainTaskHelper() {
		m_MainHandler = new Handler(Looper.getMainLooper());
	}
	
	public static Handler getMainHandler() {
		return s_Instance.m_MainHandler;
	}
	
	public static void postToMainThread(Runnable _runnable) {
		s_Instance.m_MainHandler.post(_runnable);
	}
	
	public static void postToMainThreadDelayed(Runnable _runnable, long _delayMs) {
		s_Instance.m_MainHandler.postDelayed(_runnable, _delayMs);
	}
	
	public static void removeCallbacks(Runnable _runnable) {
		s_Instance.m_MainHandler.removeCallbacks(_runnable);
	}
	
	public static void executeOnMain(Runnable _runnable) {
		if (Looper.myLooper() != s_Instance.m_MainHandler.getLooper()) {
			postToMainThread(_runnable);
		}
		else {
			_runnable.run();
		}
	}
}
