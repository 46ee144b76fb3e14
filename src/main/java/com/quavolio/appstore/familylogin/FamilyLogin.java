package com.quavolio.appstore.familylogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sign-in and sign-out through the family app store: its screens are started for a result, and
 * its download page is opened where it is not installed.
 */
public class FamilyLogin {
    public static final String APPSTORE_PACKAGE = "com.quavolio.appstore";
    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_USER_NUMBER = "user_number";
    public static final String EXTRA_AUTH_TOKEN = "auth_token";
    public static final String EXTRA_COOKIES = "cookies";

    public static void requestLogin(Activity activity, int requestCode, boolean force) {
        Intent intent = new Intent(activity.getString(R.string.action_login)).putExtra(EXTRA_FORCE, force);
        startAppStore(activity, intent, requestCode);
    }

    public static void requestLogout(Activity activity, int requestCode) {
        startAppStore(activity, new Intent(activity.getString(R.string.action_logout)), requestCode);
    }

    private static void startAppStore(Activity activity, Intent intent, int requestCode) {
        intent.setPackage(APPSTORE_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.appstore_down_url))));
        }
    }

    /**
     * The user of a sign-in result: id, device id, user number, auth token and cookies (a JSON
     * array of cookie strings); null where the result carries no id or token.
     */
    public static FamilyUser parseLoginIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null || intent.getStringExtra(EXTRA_AUTH_TOKEN) == null) {
            return null;
        }
        return new FamilyUser(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_DEVICE_ID),
                intent.getStringExtra(EXTRA_USER_NUMBER), intent.getStringExtra(EXTRA_AUTH_TOKEN),
                intent.getStringExtra(EXTRA_COOKIES));
    }
}
