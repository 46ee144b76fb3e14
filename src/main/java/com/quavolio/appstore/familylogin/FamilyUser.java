/*
 * Holds one family account's identity and session data, fixed once constructed, and treats two
 * instances as the same user whenever their ids match, whatever their tokens or cookies. The
 * stored cookies are JSON array text that addCookieManager parses and hands, entry by entry, to
 * the WebView CookieManager for a given URL.
 */
package com.quavolio.appstore.familylogin;

import android.text.TextUtils;
import android.webkit.CookieManager;

import org.json.JSONArray;
import org.json.JSONException;

public class FamilyUser {

    private String mUserId;
    private String mDeviceId;
    private String mUserNumber;
    private String mAuthToken;
    /**
     * JSON array of cookie strings, parsed only when addCookieManager runs.
     */
    private String mCookies;

    protected FamilyUser(String id, String deviceId, String userNumber, String authToken, String cookies) {

        this.mUserId = id;
        this.mDeviceId = deviceId;
        this.mUserNumber = userNumber;
        this.mAuthToken = authToken;
        this.mCookies = cookies;
    }

    public String toString() {

        return String.format("FamilyUser(%s,%s,...)", mUserId, mDeviceId);
    }

    public boolean equals(Object obj) {

        if (obj != null && obj instanceof FamilyUser) {

            // Only the id is compared, matching hashCode.
            return mUserId.equals(((FamilyUser) obj).mUserId);

        }

        return false;
    }

    public int hashCode() {

        // Users that are equal (same id) hash alike.
        return mUserId.hashCode();
    }

    public String getId() {
        return mUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserNumber() {
        return mUserNumber;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getCookies() {
        return mCookies;
    }

    /**
     * Returns false only when no cookies are stored; unparseable JSON is logged and still returns
     * true with nothing set.
     */
    public boolean addCookieManager(String url) {

        if (TextUtils.isEmpty(mCookies)) {

            return false;

        }

        JSONArray array = null;
        try {
            array = new JSONArray(mCookies);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (array != null) {

            final int length = array.length();
            final CookieManager manager = CookieManager.getInstance();
            for (int i = 0; i < length; i++) {
                // Entries that resolve to an empty string are skipped rather than set.
                final String cookie = array.optString(i);
                if (!TextUtils.isEmpty(cookie)) {
                    manager.setCookie(url, cookie);
                }
            }

        }

        return true;
    }
}
