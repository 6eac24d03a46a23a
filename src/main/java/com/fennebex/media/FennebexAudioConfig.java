/*
 * Reports whether the running Android API level is KITKAT_WATCH (20) or later.
 */
package com.fennebex.media;

import android.os.Build;

public class FennebexAudioConfig {

	  
	  public static boolean useNewAudioMode(){
		  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
			  return false;
		  }else{
			  return true;
		  }
	  }
}
