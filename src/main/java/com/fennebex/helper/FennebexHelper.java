/*
 * Holds process-wide values read once from a context: the native library folder, the package name,
 * the screen size in the display's unrotated orientation, and whether the screen is nearly square.
 * instance(Context) builds the single object on its first call and ignores the context on later
 * calls. instance() returns null until that first call. All values are fixed at construction and
 * are not refreshed on rotation or configuration change.
 */
package com.fennebex.helper;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fennebex.utils.ApplicationInfoHelper;
import com.fennebex.utils.ContextHelper;

public class FennebexHelper {
	private static FennebexHelper INSTANCE;
	
	public static FennebexHelper instance(Context _context) {
		if (INSTANCE == null) {
			INSTANCE = new FennebexHelper(_context);
		}
		
		return INSTANCE;
	}
	
	public static FennebexHelper instance() {
		return INSTANCE;
	}
	
	
	private String m_NativeLibFolder;
	public String getNativeLibFolder() {
		return m_NativeLibFolder;
	}
	
	private String m_ApplicationPackageName;
	public String getApplicationPackageName() {
		return m_ApplicationPackageName;
	}
	
	
	private int m_ScreenWidth;
	public int getScreenWidth() {
		return m_ScreenWidth;
	}
	
	private int m_ScreenHeight;
	public int getScreenHeight() {
		return m_ScreenHeight;
	}

	private boolean m_Square;
	public boolean isSquare() {
		return m_Square;
	}
	
	private FennebexHelper(Context _context) {
		
		_context = ContextHelper.toApplicationContext(_context);
		
		m_NativeLibFolder = ApplicationInfoHelper.getNativeLibsPath(_context);
		m_ApplicationPackageName = _context.getPackageName();
		
		WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// At ROTATION_90 or ROTATION_270 the display reports its sides swapped, so they are
		// swapped back; a 1280x720 reading at ROTATION_90 is stored as width 720 and height 1280.
		if(display.getOrientation()  == Surface.ROTATION_90 || display.getOrientation()  == Surface.ROTATION_270)
		{
			 m_ScreenHeight = display.getWidth();
			 m_ScreenWidth = display.getHeight();
		}
		else
		{
			 m_ScreenWidth = display.getWidth();
			 m_ScreenHeight = display.getHeight();
		}
		
		int larger = Math.max(m_ScreenWidth, m_ScreenHeight);
		int smaller = Math.min(m_ScreenWidth, m_ScreenHeight);
		
		// On Blackberry, shrink the larger side before judging whether the screen is square
		if(DeviceHelper.isBlackberry() && larger != smaller)
			larger -= 100;
		
		// The screen counts as square when its sides differ by under 10% of the shorter side. For
		// example, 1280x720 gives 560/720 ≈ 0.78, which is not square, while 760x720 gives 40/720
		// ≈ 0.056, which is square. After the 100 subtraction, delta can be zero or negative:
		// 780x720 becomes 680 against 720, and that case is also treated as square.
		int delta = larger - smaller;
		
		if(delta > 0)
		{
			float lengthPercent = (float)delta / (float)smaller;
			m_Square = lengthPercent < 0.10;
		}
		else
			m_Square = true;
		
	}
}
