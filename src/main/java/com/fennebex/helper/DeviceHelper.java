/*
 * Detects the running device and OS level once, when the class is first loaded, and exposes the
 * results as static flags that callers use to choose audio and call defaults. The static
 * initializer reads Build and system properties into the s_ fields in a fixed order, because later
 * flags are built from earlier ones. The model tables below are matched against Build.MODEL or
 * Build.DEVICE. The getters only return cached flags, while the default* and getDefault* methods
 * combine several flags into tuning values such as volumes and stream choices; nothing is
 * recomputed after initialization.
 */
package com.fennebex.helper;

import android.os.Build;
import android.util.Log;

import com.fennebex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceHelper {
	/**
	 * Upper-case model names compared only when s_OlderSamsung is set; a model must equal an entry
	 * in full, so a longer model name that merely starts with an entry does not count.
	 */
	private static final String[] OLDERGALAXYDEVICES = {"SAMSUNG GALAXY S", "GALAXY S", "SGH-T959", "SGH-T959V", "SGH-I897", "SPH-D700", "SCH-I500", "SCH-I400",
													"SGH-I896", "GT-I9000M", "GT-I9000", "SGH-T959D", "SGH-T959P", "GT-I9000T", "SGH-T499Y" };
	
	
	/**
	 * Upper-case model names compared in full against the upper-cased model when s_Samsung is set;
	 * a match sets s_GalaxyNote.
	 */
	private static final String[] GALAXYNOTEDEVICES = { "GT-N7000", "GT-N7003, I9220", "SGH-I717", "SGH-I717M", "SGH-T879", "SGH-I717D", "SGH-I717R" };

	/**
	 * Upper-case model names whose match, together with level ICE_CREAM_SANDWICH or newer, sets
	 * s_UseAlternateStream, which isGalaxyTab2 returns.
	 */
	private static final String[] ALTERNATE_RING_PHONES = { "GT-P3110", "GT-P3100", "SCH-I705", 
															"GT-P5110", "GT-P5113", "GT-P5100", "SCH-I915",
															"GT-P1010", "GT-P1000", "SCH-I800",
															"GT-P7510", "GT-P7500", "SCH-I905", 
															"GT-P7100", "GT-P7310", "GT-P7300", "SGH-I957",
															"GT-P6210", "GT-P6200", "GT-P6810", "GT-P6800", 
															"SCH-I815", "GT-I9000M", "GT-I9000", "SGH-I757M", 
															"SGH-I727R", "SGH-I927", "SGH-T989D" };

	/*
	 * Device name prefixes that must not use OpenSL even on an armeabi-v7a ABI,
	 * unless listed in FORCE_OPEN_SL_DEVICES.
	 */
	private static final String[] NON_OPEN_SL_DEVICES = {
			"picasso", 
			"amazing",
			"st25",
			"gt-s7560,",
			"gt-s5830",
			"gt-s7500",
			"gt-i8160",
			"sgh-t959", "sgh-i897","sph-d700",
			"sch-i500", "sch-i400",
			"sgh-i896","gt-i9000",
			"geeb",
			"kylessopen",
			"u0",
			"lt26",
		};

	/**
	 * Whole lower-case device names exempted from NON_OPEN_SL_DEVICES; they are compared by
	 * equality against Build.DEVICE, not as prefixes.
	 */
	private static final String[] FORCE_OPEN_SL_DEVICES = {
		"gt-s7560m",
	};

	
	/**
	 * Model names compared case-insensitively and in full; a match turns off the audio-reset
	 * default and turns on call mode for voicemail.
	 */
	private static final String[] XPERIA_NO_AUDIO_RESET_PHONES = {"st26a", "st26i", "lt30a", "lt30p", "lt30at"};
	
	/**
	 * Every flag below is written only by the static initializer and read by the getters, so the
	 * false starting values hold only until that initializer runs.
	 */
	private static boolean s_IsBlackberry = false;
	private static boolean s_UseOpenSL = false;
	private static boolean s_IceCreamAndNewer = false;
	private static boolean s_HoneyCombAndNewer = false;
	private static boolean s_IceCreamMRAndNewer = false;
	private static boolean s_JellyBeanAndNewer = false;
	private static boolean s_JellyBeanOrJellyBeanMR1 = false;
	private static boolean s_JellyBeanMR2AndNewer = false;
	private static boolean s_KitKatAndNewer = false;
	private static boolean s_OlderSamsung = false;
	private static boolean s_OlderGalaxyS = false;
	private static boolean s_Samsung = false;
	private static boolean s_NewerHTC = false;
	private static boolean s_HTCOneXS = false;
	private static boolean s_HTCOne = false;
	private static boolean s_HTCOneXSWithICSMR1 = false;
	private static boolean s_OlderSony = false;
	private static boolean s_NexusOne = false;
	private static boolean s_Nexus4 = false;
	private static boolean s_Nexus5 = false;
	private static boolean s_Tab3 = false;
	private static boolean s_Note3 = false;
	private static boolean s_UseWakeLock = false;
	private static boolean s_OlderX10 = false;
	private static boolean s_GalaxyNote = false;
	private static boolean s_UseAlternateStream = false;
	private static boolean s_XperiaNoAudioReset = false;
	private static boolean s_NoteNoAudioReset = false;
	
	static {
		try
		{
			// A missing property yields the empty default, which compares false, and any throw
			// from the lookup is swallowed so the flag stays false.
			s_IsBlackberry = System.getProperty("os.name", "").equalsIgnoreCase("qnx");
		}
		catch (Throwable ex)
		{
		}
		
		// Must run after s_IsBlackberry is set, because checkForOpenSLSupport reads it and returns
		// false at once when it is true.
		s_UseOpenSL = checkForOpenSLSupport();
		s_IceCreamAndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		s_HoneyCombAndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.HONEYCOMB;
		s_IceCreamMRAndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
		s_JellyBeanAndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.JELLY_BEAN;
		// True only for the two levels JELLY_BEAN and JELLY_BEAN_MR1; it must be set before
		// s_UseWakeLock, which reads it through isJellyBeanOrJellyBeanMR1.
		s_JellyBeanOrJellyBeanMR1 = s_JellyBeanAndNewer && ApiLevel.getLevel() <= Build.VERSION_CODES.JELLY_BEAN_MR1;
		s_JellyBeanMR2AndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		s_KitKatAndNewer = ApiLevel.getLevel() >= Build.VERSION_CODES.KITKAT;
		s_OlderSamsung = Build.BRAND.equalsIgnoreCase("samsung") && !s_IceCreamAndNewer;
		s_OlderGalaxyS = false;
		s_Samsung = Build.BRAND.equalsIgnoreCase("samsung");
		s_NewerHTC = Build.BRAND.toLowerCase().startsWith("htc") && s_IceCreamAndNewer;
		// Prefix match on the lower-cased model, so any longer model name that begins with either
		// phrase also counts.
		s_HTCOneXS = Build.MODEL.toLowerCase().startsWith("htc one x") || Build.MODEL.toLowerCase().startsWith("htc one s");
		// Also true for every model matched by s_HTCOneXS, since those start with this shorter
		// prefix.
		s_HTCOne = Build.MODEL.toLowerCase().startsWith("htc one");
		// True only from ICE_CREAM_SANDWICH_MR1 up to, but not including, JELLY_BEAN.
		s_HTCOneXSWithICSMR1 = s_HTCOneXS && s_IceCreamMRAndNewer && !s_JellyBeanAndNewer;
		s_OlderSony = Build.BRAND.equalsIgnoreCase("semc") && !s_HoneyCombAndNewer;
		s_NexusOne = Build.MODEL.equalsIgnoreCase("nexus one");
		s_Nexus4 = Build.MODEL.equalsIgnoreCase("nexus 4");
		s_Nexus5 = Build.MODEL.equalsIgnoreCase("nexus 5");
		s_Tab3 = Build.MODEL.equalsIgnoreCase("sm-t310");
		s_Note3 = Build.MODEL.equalsIgnoreCase("sm-n900w8");
		// Either condition alone enables the wake lock default: s_Nexus4 on the two levels above,
		// or device name geeb on any level.
		s_UseWakeLock = (s_Nexus4 && isJellyBeanOrJellyBeanMR1()) || Build.DEVICE.equalsIgnoreCase("geeb");
		if (s_OlderSamsung) {
			String modelUpperCase = Build.MODEL.toUpperCase();
			// The table is copied into a list only to use contains, which is an exact
			// case-sensitive match, so the model is upper-cased first.
			ArrayList<String> listOlderGalaxyS = new ArrayList<String>(OLDERGALAXYDEVICES.length);
			for (String device : OLDERGALAXYDEVICES) {
				listOlderGalaxyS.add(device);
			}
			s_OlderGalaxyS = listOlderGalaxyS.contains(modelUpperCase);
		}

		// The model is upper-cased and then compared ignoring case, so the result is a plain
		// case-insensitive whole match with X10.
		if(s_OlderSony)
			s_OlderX10 =  Build.MODEL.toUpperCase().equalsIgnoreCase("X10");
			
		
		if (s_Samsung) {
			String modelUpperCase = Build.MODEL.toUpperCase();
			ArrayList<String> listGalaxyNote = new ArrayList<String>(GALAXYNOTEDEVICES.length);
			for (String device : GALAXYNOTEDEVICES) {
				listGalaxyNote.add(device);
			}
			s_GalaxyNote = listGalaxyNote.contains(modelUpperCase);
			
			ArrayList<String> listTab2 = new ArrayList<String>(ALTERNATE_RING_PHONES.length);
			for (String device : ALTERNATE_RING_PHONES)
				listTab2.add(device);
			// Both conditions must hold: a listed model on a level below ICE_CREAM_SANDWICH leaves
			// the flag false.
			s_UseAlternateStream = listTab2.contains(modelUpperCase) && s_IceCreamAndNewer;
		}

		// Stops at the first match; with no match the flag keeps its false starting value.
		for(String phoneName : XPERIA_NO_AUDIO_RESET_PHONES)
			if(Build.MODEL.equalsIgnoreCase(phoneName))
			{
				s_XperiaNoAudioReset = true;
				break;
			}
		
		s_NoteNoAudioReset = s_Note3 && s_KitKatAndNewer;
	}

	public static boolean isOlderSamsung() {
		return s_OlderSamsung;
	}

	/**
	 * Decides, once from the initializer, whether OpenSL is used. It returns false when
	 * isBlackberry holds or when neither ABI string starts with armeabi-v7a. Next, a device name
	 * that starts with any NON_OPEN_SL_DEVICES prefix returns false unless the whole name is in
	 * FORCE_OPEN_SL_DEVICES; for example gt-s5830i starts with gt-s5830 and is not listed, so it
	 * gets false. Otherwise ICE_CREAM_SANDWICH or newer gives true, and below that only device
	 * u8510 on GINGERBREAD_MR1 or newer does.
	 */
	private static boolean checkForOpenSLSupport()
	{
		String deviceName = Build.DEVICE.toLowerCase();
		Log.i(DeviceHelper.class.getName(), "Device Name: " + Build.DEVICE);
		/* correct format: armeabi-v7a */
		String cpuAbi = Build.CPU_ABI;
		Log.i(DeviceHelper.class.getName(),"Device ABI: " + cpuAbi);
		String cpuAbi2 = Build.CPU_ABI2;
		if(!s_IsBlackberry)
		{
			// CPU_ABI2 is checked for null before use, and either ABI alone may pass the test.
			boolean correctArch = cpuAbi.startsWith("armeabi-v7a") || (cpuAbi2 != null && cpuAbi2.startsWith("armeabi-v7a"));
			if(correctArch)
			{
				ArrayList<String> forceUseArrayList = new ArrayList<String>();
				Collections.addAll(forceUseArrayList, FORCE_OPEN_SL_DEVICES);
				for(String devicePrefix : NON_OPEN_SL_DEVICES){
					if (deviceName.startsWith(devicePrefix))
					{
						// We have to look at the list of devices that override the use of OpenSL
						if (!forceUseArrayList.contains(deviceName))
							return false;
					}
				}
				// exception for u8510 gingerbread open sl support
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					return true;
				}
				else if(deviceName.equalsIgnoreCase("u8510")
						&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					return true;
				}
			}
		}
		return false;
	}

    public static boolean isBlackberry()
    {
        return s_IsBlackberry;
    }
    
	public static boolean isOlderGalaxyS() {
		return s_OlderGalaxyS;
	}

	public static boolean isGalaxyNote() {
		return s_GalaxyNote;
	}
	
	public static boolean isIceCreamAndNewer() {
		return s_IceCreamAndNewer;
	}

	public static boolean isHoneyCombAndNewer() {
		return s_HoneyCombAndNewer;
	}

	public static boolean isNewerHTC() {
		return s_NewerHTC;
	}

	public static boolean isOlderSony() {
		return s_OlderSony;
	}
	
	public static boolean isOlderX10() {
		return s_OlderX10;
	}
	
	public static boolean isIceCreamMRAndNewer() {
		return s_IceCreamMRAndNewer;
	}

	public static boolean isJellyBeanAndNewer() {
		return s_JellyBeanAndNewer;
	}

	public static boolean isKitKatAndNewer() {
		return s_KitKatAndNewer;
	}
	
	public static boolean isHTCOneXSWithICSMR1()
	{
		return s_HTCOneXSWithICSMR1;
	}

	public static boolean isHTCOneXS() {
		return s_HTCOneXS;
	}

	public static boolean isHTCOne()
	{
		return s_HTCOne;
	}
	
	public static boolean isNexusOne()
	{
		return s_NexusOne;
	}
	
	public static boolean isJellyBeanOrJellyBeanMR1()
	{
		return s_JellyBeanOrJellyBeanMR1;
	}

	public static boolean defaultUseWakeLock()
	{
		return s_UseWakeLock;
	}

	public static boolean isGalaxyTab2()
	{
		return s_UseAlternateStream;
	}

	public static boolean useOpenSL() {
		return s_UseOpenSL;
	}

	public static boolean isNexus4()
	{
		return s_Nexus4;
	}

	public static boolean isNexus5()
	{
		return s_Nexus5;
	}

	/**
	 * Checks run in order and the first true one wins, so isOlderGalaxyS gives 0.1 even when a
	 * later flag also holds. A device matching none of the first three gets 0.8 on
	 * ICE_CREAM_SANDWICH or newer and 0.4 on older levels.
	 */
	public static float getDefaultMicrophoneVolume()
	{
		return isOlderGalaxyS() ? 0.1f: 
		isHTCOne() ? 3.5f: 
		isBlackberry() ? 1.4f: 
		isIceCreamAndNewer() ?  0.8f : 0.4f;
	}
	
	public static float getDefaultReceiverVolume()
	{
		// Either older-model flag gives 0.6. Otherwise ICE_CREAM_SANDWICH or newer gives 1.0
		// unless s_Tab3 is set, so model sm-t310 on that level gets 1.25, the same as any older
		// level.
		return isOlderGalaxyS() || isOlderX10() ? 0.6f : isIceCreamAndNewer() && !s_Tab3 ? 1.0f: 1.25f;
	}
	
	public static boolean defaultUseInCallStream() {
		// True for any samsung-brand device below ICE_CREAM_SANDWICH, or when isNexus4 or isNexus5
		// holds on HONEYCOMB or newer.
		return isOlderSamsung() || (isHoneyCombAndNewer() && (isNexus4()||isNexus5()));
	}
	
	public static boolean isJellyBeanMR2AndNewer()
	{
		return s_JellyBeanMR2AndNewer;
	}
	
	public static boolean defaultResetAudioOnStreamChange()
	{
		// Reset stays on unless any one of the three flags holds.
		return !s_XperiaNoAudioReset && !s_IsBlackberry && !s_NoteNoAudioReset;
	}
	
	public static boolean useCallModeOnVoicemail()
	{
		return s_XperiaNoAudioReset;
	}
	
	/**
	 * Returns Build.VERSION.RELEASE, except when isBlackberry holds and the http.agent property
	 * contains Build/ in any letter case. In that case it returns the text after that marker, cut
	 * at the first space or ')'. For example, an agent ending in "(Linux; Build/AB12) x" gives
	 * AB12, since ')' at index 4 comes before the space at index 5. When neither character follows
	 * the marker, the whole rest of the string is returned.
	 */
	public static String getOperatingSystemVersion()
	{
		String returnVersion = Build.VERSION.RELEASE;
		if (s_IsBlackberry)
		{
			/*
			 * On Blackberry, take the version that follows "Build/" in the http.agent
			 * property, up to the first space or closing parenthesis.
			 */
			String userAgent = System.getProperty("http.agent", "");
			if (!StringUtils.isNullBlankOrEmpty(userAgent))
			{
				String build = "Build/";
				// The search ignores case, but the offset uses build.length(), which is correct
				// because lower-casing this marker keeps its length.
				int buildIndex = userAgent.toLowerCase().indexOf(build.toLowerCase());
				if (buildIndex >= 0)
				{
					String buildInfo = userAgent.substring(buildIndex + build.length());
					int firstSpaceIndex = buildInfo.indexOf(" ");
					int firstParenthesisIndex = buildInfo.indexOf(")");
					if (firstSpaceIndex >= 0 || firstParenthesisIndex >= 0)
					{
						// A character that was not found is given Integer.MAX_VALUE, so Math.min
						// picks the one that was found.
						if (firstSpaceIndex < 0)
							firstSpaceIndex = Integer.MAX_VALUE;
						if (firstParenthesisIndex < 0)
							firstParenthesisIndex = Integer.MAX_VALUE;
						int firstSpaceOrParenthesisIndex = Math.min(firstSpaceIndex, firstParenthesisIndex);
						buildInfo = buildInfo.substring(0, firstSpaceOrParenthesisIndex);
					}
					returnVersion = buildInfo;
				}
			}
		}
		return returnVersion;
	}
	
	public static boolean useLegacyAudio()
	{
		return isHTCOne();
	}
}
