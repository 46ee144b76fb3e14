/*
 * Static helpers that read the line number, device ID and SIM state from the telephony service,
 * and the default display's size in pixels. Each call looks the service up again from the given
 * context, so the methods share no state and can run in any order.
 */
package com.garvirio.crema.module.util.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.garvirio.crema.module.util.Log;

public class DeviceUtil
{
    public static final String tag = "DeviceUtil";

    public static String getOwnerPhoneNumberFromRealPhone(Context _context)
	{
		TelephonyManager mgr = ((TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE));
		String tempStr = mgr.getLine1Number();

		// A null number is returned as is. Otherwise a leading "+82" is replaced by "0", e.g.
		// "+821012345678" becomes "01012345678".
		if ((tempStr != null) && (tempStr.startsWith("+82")))
			tempStr = "0" + tempStr.substring(3, tempStr.length());
		return tempStr;
	}

	public static String getTelNumber(Context _context)
	{
		String phoneNum = null;
		
		TelephonyManager mgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneNum = mgr.getLine1Number();

		return phoneNum;
	}

    public static String getTelDeviceID(Context _context)
    {
        String deviceID = null;

        TelephonyManager mgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceID = mgr.getDeviceId();		// needs READ_PHONE_STATE permission

        return deviceID;
    }

	public static boolean checkUSIM(Context _context)
	{
		TelephonyManager mgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_ABSENT yields false; any other state, including unknown or locked, counts
		// as present.
		if (mgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
            Log.e(tag, "checkUSIM false");
			return false;
		}
        Log.e(tag, "checkUSIM true");
		return true;
	}
	
	public static Point getResolution(Activity act)
	{
	    Display display = act.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    // getSize fills the given Point in place with width in x and height in y.
	    display.getSize(size);
	    
	    return size;
	} 
}
