// Stand-in for the FingerPush push SDK (not served by any registry). It keeps this device's state
// (registered, identity, tags, push alive, advertising push, messages checked) in the app's
// preferences and answers every call from it on the main thread, "200" on success.
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fingerpush.android.dataset.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class FingerPushManager {
    private static final String KEY_MSG_TAG = "data.msgTag";

    private final SharedPreferences state;
    private final Handler main = new Handler(Looper.getMainLooper());

    private FingerPushManager(Context context) {
        state = context.getApplicationContext().getSharedPreferences("fingerpush_device", Context.MODE_PRIVATE);
    }

    public static FingerPushManager getInstance(Context context) {
        return new FingerPushManager(context);
    }

    public static boolean isFingerPush(Bundle bundle) {
        return bundle != null && bundle.getString(KEY_MSG_TAG) != null;
    }

    public static String getMessageId(Bundle bundle) {
        return bundle.getString(KEY_MSG_TAG);
    }

    public static String getPushMode(Bundle bundle) {
        return bundle.getString("data.mode");
    }

    public static String getMessageLabel(Bundle bundle) {
        return bundle.getString("data.label");
    }

    public void setDevice(NetworkUtility.ObjectListener listener) {
        if (!state.getBoolean("registered", false)) {
            state.edit().putBoolean("registered", true).putBoolean("pushAlive", true).commit();
        }
        complete(listener, null);
    }

    public void setIdentity(final String identity, NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.putString("identity", identity));
    }

    public void removeIdentity(NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.remove("identity"));
    }

    public void setTag(final String tags, NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.putString("tags", tags));
    }

    public void removeAllTag(NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.remove("tags"));
    }

    public void checkPush(String msgTag, String mode, String label, NetworkUtility.ObjectListener listener) {
        Set<String> checked = new HashSet<>(state.getStringSet("checked", new HashSet<String>()));
        checked.add(msgTag);
        change(listener, editor -> editor.putStringSet("checked", checked));
    }

    public void setPushAlive(final boolean alive, NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.putBoolean("pushAlive", alive));
    }

    public void setAdvertisePushEnable(final boolean enable, NetworkUtility.ObjectListener listener) {
        change(listener, editor -> editor.putBoolean("adPush", enable));
    }

    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        if (registered(listener)) {
            JSONObject info = new JSONObject();
            try {
                info.put(DeviceInfo.ACTIVITY, state.getBoolean("pushAlive", false) ? "A" : "D");
                info.put(DeviceInfo.AD_ACTIVITY, state.getBoolean("adPush", false) ? "A" : "D");
                info.put("identity", state.getString("identity", ""));
                info.put("tags", state.getString("tags", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            complete(listener, info);
        }
    }

    /** A registered device's state takes the change and the call succeeds; otherwise it fails. */
    private void change(NetworkUtility.ObjectListener listener, Consumer<SharedPreferences.Editor> change) {
        if (registered(listener)) {
            SharedPreferences.Editor editor = state.edit();
            change.accept(editor);
            editor.commit();
            complete(listener, null);
        }
    }

    private boolean registered(final NetworkUtility.ObjectListener listener) {
        if (state.getBoolean("registered", false)) {
            return true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError("504", "device not registered");
            }
        });
        return false;
    }

    private void complete(final NetworkUtility.ObjectListener listener, final JSONObject data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete("200", "success", data);
            }
        });
    }
}
