// Stand-in for the FingerPush push SDK (not served by any registry): the keys of getDeviceInfo's answer.
package com.fingerpush.android.dataset;

public class DeviceInfo {
    /** "A" while this device receives pushes, "D" while it does not. */
    public static final String ACTIVITY = "activity";
    /** "A" while this device accepts advertising pushes, "D" while it does not. */
    public static final String AD_ACTIVITY = "adActivity";
}
