/*
 * Exercises ActSetting's rows and ActNoti's switches. setting builds a fresh settings screen, and
 * nextStarted pops the next intent it started. fingerPush runs calls on the FingerPush manager
 * with a listener that ignores replies, then idles the main looper so their callbacks finish
 * before a screen reads the device state. The update row and the switches take their state at
 * setup, so each test arranges that state before it builds the screen, and the update test builds
 * a second screen after changing the version.
 */
package com.quavolio.ticket

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.quavolio.common.ActStipulation
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.LoadingDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val api = ApiServerRule()

    private fun setting() = Robolectric.buildActivity(ActSetting::class.java).setup().get()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun nextStarted(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun settingsRowsOpenTheirScreens() {
        val activity = setting()
        // The version row shows the app's version name with a "v" prefix.
        assertEquals("v1.3.15", text(activity, R.id.tv_setting_version))

        activity.findViewById<View>(R.id.tv_setting_noti).performClick()
        // While signed out, the notification row shows a toast and sends the user to ActMain with
        // the login call type instead of opening ActNoti.
        assertEquals(activity.getString(R.string.noti_msg_login), ShadowToast.getTextOfLatestToast())
        val login = nextStarted(activity)
        assertEquals(ActMain::class.java.name, login.component!!.className)
        assertEquals(Constants.ACT_MAIN_LOGIN, login.getIntExtra(Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE, 0))

        // loginFlag is a static field read at click time, so setting it makes the same row open
        // ActNoti.
        CommonLogic.loginFlag = true
        activity.findViewById<View>(R.id.tv_setting_noti).performClick()
        assertEquals(ActNoti::class.java.name, nextStarted(activity).component!!.className)

        activity.findViewById<View>(R.id.tv_setting_stipulation).performClick()
        assertEquals(ActStipulation::class.java.name, nextStarted(activity).component!!.className)

        activity.findViewById<View>(R.id.btn_title_prev).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customerServiceCallsAfterThePermissionOrToastsWithoutTelephony() {
        val activity = setting()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        activity.findViewById<View>(R.id.ll_setting_cs).performClick()
        // With telephony present and the call permission not yet granted, the row requests
        // CALL_PHONE first.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // An interrupted request comes back with empty arrays: no call, no dialog
        val before = latestDialog()
        for (code in listOf(Constants.MY_PERMISSION_REQUEST_CALL_PHONE, Constants.MY_PERMISSION_REQUEST_STORAGE_ACTSETTING,
                Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI)) {
            // Empty arrays are sent under each request code the screen handles.
            activity.onRequestPermissionsResult(code, arrayOf(), IntArray(0))
        }
        assertEquals(before, latestDialog())

        // Once the permission is granted, the same row calls the customer-service number without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.findViewById<View>(R.id.ll_setting_cs).performClick()
        val call = nextStarted(activity)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + activity.getString(R.string.setting_button_cs_number), call.dataString)

        // Without telephony the row only shows a toast, whatever the permission state.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        activity.findViewById<View>(R.id.ll_setting_cs).performClick()
        assertEquals(activity.getString(R.string.setting_msg_no_support_telephony), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateRowFollowsThePublishedVersion() {
        val latest = setting().findViewById<TextView>(R.id.tv_setting_update)
        // When the published version equals the app's, the row reads as the latest version and
        // takes no clicks.
        assertEquals(View.VISIBLE, latest.visibility)
        assertEquals(latest.context.getString(R.string.setting_button_lastversion), latest.text.toString())
        assertFalse(latest.isClickable)

        // The version is set before a new screen is built, because the first screen has already
        // read it; 1.3.16 is above the app's 1.3.15, so the row becomes an update button.
        api.server.setLatestVersion("1.3.16")
        val activity = setting()
        val update = activity.findViewById<TextView>(R.id.tv_setting_update)
        assertEquals(activity.getString(R.string.setting_button_update), update.text.toString())
        update.performClick()
        // The update opens the market page for the app's package id.
        assertEquals("market://details?id=com.quavolio.ticket", nextStarted(activity).dataString)
    }

    private fun fingerPush(block: (FingerPushManager, NetworkUtility.ObjectListener) -> Unit) {
        val ignore = object : NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, data: JSONObject?) {}
            override fun onError(code: String?, message: String?) {}
        }
        block(FingerPushManager.getInstance(RuntimeEnvironment.getApplication()), ignore)
        // FingerPush replies arrive on the main looper, so idling here lets each call finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun notificationSettingsFollowTheDeviceAndToggleMarketing() {
        // The device is set not alive and marketing is enabled before ActNoti opens.
        fingerPush { fp, l -> fp.setDevice(l); fp.setPushAlive(false, l); fp.setAdvertisePushEnable(true, l) }
        val activity = Robolectric.buildActivity(ActNoti::class.java).setup().get()
        val push = activity.findViewById<CheckBox>(R.id.cb_noti_push)
        val marketing = activity.findViewById<CheckBox>(R.id.cb_marketing_push)
        // The push switch is checked even though the device was set not alive; the next test shows
        // that it follows the system notification setting.
        assertTrue(push.isChecked)
        assertTrue(marketing.isChecked && marketing.isEnabled)
        // Opening the screen has left the device active again.
        assertEquals("A", deviceInfo().getString("activity"))

        marketing.performClick()
        // Toggling marketing shows a loading dialog, which stays up until FingerPush's reply is
        // handled on the looper.
        assertTrue(latestDialog() is LoadingDialog && latestDialog()!!.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(latestDialog()!!.isShowing)
        // Marketing is now off, and the snackbar shows the text for declining.
        assertEquals("D", deviceInfo().getString("adActivity"))
        assertEquals(
            CommonLogic(activity).getShowToastForMarketingPush(activity, false),
            activity.findViewById<TextView>(R.id.tvSample).text.toString()
        )
    }

    @Test
    fun notificationsOffGreysMarketingAndPushRowOffersTheSettings() {
        fingerPush { fp, l -> fp.setDevice(l); fp.setAdvertisePushEnable(true, l) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(ActNoti::class.java).setup().get()
        val marketing = activity.findViewById<CheckBox>(R.id.cb_marketing_push)
        assertFalse(activity.findViewById<CheckBox>(R.id.cb_noti_push).isChecked)
        assertTrue(marketing.isChecked)
        // With notifications off, the marketing switch keeps its stored state but is disabled,
        // drawn with the disabled drawable and a grey title.
        assertFalse(marketing.isEnabled)
        assertEquals(Color.rgb(230, 230, 230), activity.findViewById<TextView>(R.id.tv_marketingPushTitle).currentTextColor)
        assertEquals(R.drawable.btn_seton_disable, shadowOf(marketing.buttonDrawable).createdFromResId)

        // Tapping the push row offers the system notification settings; the positive button opens
        // them once the looper runs.
        activity.findViewById<View>(R.id.view_noti_push).performClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(activity).action)
    }
}
