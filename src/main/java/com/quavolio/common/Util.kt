package com.quavolio.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import androidx.core.app.NotificationManagerCompat
import java.io.File

object Util {

    // Where an su binary or a superuser app lies on a rooted device
    private val ROOTING_PATHS = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    )

    // The commerce app that opens yes24://main links
    private const val COMMERCE_PACKAGE = "com.quavolio.shop"

    /**
     * True where an su binary lies in the usual system paths or the build is signed with test-keys.
     */
    fun checkIsRooting(): Boolean {
        if (Build.TAGS?.contains("test-keys") == true) {
            return true
        }
        return ROOTING_PATHS.any { File(it).exists() }
    }

    /**
     * Whether the page the WebView shows is the site's MD shop, told from its URL.
     */
    fun checkMdShop(webView: WebView): Boolean {
        val url = webView.url ?: return false
        val isMdShop = url.contains("mdshop", ignoreCase = true)
        LogUtil.d("checkMdShop $isMdShop : $url")
        return isMdShop
    }

    /**
     * Opens the app that handles the yes24://main link, or that app's market page where it is missing.
     */
    fun callCommerceOrMoveMarket(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$COMMERCE_PACKAGE")))
        }
    }

    /**
     * Whether this app's notifications are enabled.
     */
    fun isDeviceAlarm(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Opens this app's notification settings.
     */
    fun goIntentPermission(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
