/*
 * Keeps one shared DisplayMetrics, read from an activity's default display, and converts between
 * dp and px with its density. init must run before the other calls. Until then, the getters log an
 * error and return 0 or the error text, and getMetrics returns null.
 */
package com.garvirio.crema.module.util.graphics;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.garvirio.crema.module.util.Log;

public class DPIUtil {

	private final static String TAG = "DPIUtil";
	private final static String ERROR = "Needed to be init with Activity";
	
	protected static DPIUtil instance = new DPIUtil();
	public	DisplayMetrics mDisplayMetrics = null;
	public static DPIUtil getInstance() {
		return instance;
	}
	
	protected DPIUtil() {}
	
	/**
	 * Each call replaces the stored metrics, so the values reflect the display as it was at the
	 * last init.
	 */
	public void init(Activity act) {
		mDisplayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics( mDisplayMetrics );
	}
	
	public float dp2px(float dp) {
		if(mDisplayMetrics == null) {
			Log.e(TAG, ERROR);
			return 0;
		}
		// With density 2.0, dp2px(16) returns 32.
		return dp * mDisplayMetrics.density;
	}
	
	public float px2dp(float px) {
		if(mDisplayMetrics == null) {
			Log.e(TAG, ERROR);
			return 0;
		}
		// With density 3.0, px2dp(48) returns 16.
		return px / mDisplayMetrics.density;
	}
	
	public DisplayMetrics getMetrics() {
		return mDisplayMetrics;
	}
	
	public int getWidthPixels() {
		if(mDisplayMetrics == null) {
			Log.e(TAG, ERROR);
			return 0;
		}
		return mDisplayMetrics.widthPixels;
	}
	
	public int getHeightPixels() {
		if(mDisplayMetrics == null) {
			Log.e(TAG, ERROR);
			return 0;
		}
		return mDisplayMetrics.heightPixels;
	}
	
	public String getMetricsInfo() {
		if(mDisplayMetrics == null) {
			Log.e(TAG, ERROR);
			return ERROR;
		}
		StringBuffer info = new StringBuffer();
		info.append("densityDpi : ").append(mDisplayMetrics.densityDpi).append("\ndensity : ").append(mDisplayMetrics.density).append("\n");
		info.append("W : ").append(mDisplayMetrics.widthPixels).append(", H : ").append(mDisplayMetrics.heightPixels).append("\n");
		
		return info.toString();
	}
	
}
