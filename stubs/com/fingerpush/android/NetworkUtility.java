// Stand-in for the FingerPush push SDK (not served by any registry): the listener its calls answer through.
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {

    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
