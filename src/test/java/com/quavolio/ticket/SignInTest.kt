/*
 * Checks how ActMain turns cookies into sign-in state. signIn builds the screen, registers the
 * device, sets two Base64-encoded cookies and calls the WebView client's onPageFinished, which
 * reads them. It then advances the looper 600 ms so the delayed work and the marketing dialog
 * appear. The tests read the static CommonLogic fields, the device info and the server's
 * installation list, and they drive the marketing consent dialog and the snackbar it leaves in the
 * main container.
 */
package com.quavolio.ticket

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.DialogCustom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val api = ApiServerRule()

    private val page = "http://m.ticket.shop.example/MyPage/Main.aspx"

    /**
     * Cookie values are EUC-KR bytes in Base64; NO_WRAP keeps the encoded text on one line,
     * without breaks.
     */
    private fun encode(text: String) = Base64.encodeToString(text.toByteArray(charset("EUC-KR")), Base64.NO_WRAP)

    /** Starts the main screen with the device registered, then finishes a page that carries the sign-in cookies. */
    private fun signIn(serviceCookie: String = "12345`member01`a`b`c`d`e`f`29"): ActMain {
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // The device is registered first so that sign-in can set its identity and tags.
        activity.setDeviceByFingerPush()
        // Fields are separated by backticks; the first test checks that the first is read as
        // member number, the second as member ID and the last as age.
        CookieManager.getInstance().setCookie(page, "ServiceCookies=" + encode(serviceCookie))
        CookieManager.getInstance().setCookie(page, "AppPushInfoV2=" + encode("10|99|01|M"))
        shadowOf(activity.wvContent).webViewClient.onPageFinished(activity.wvContent, page)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity
    }

    private fun marketingDialog() = latestDialog() as DialogCustom

    @Test
    fun cookieSignsInAndItsAbsenceSignsOut() {
        val activity = signIn()
        assertTrue(CommonLogic.loginFlag)
        assertEquals("12345", CommonLogic.memNo)
        assertEquals("member01", CommonLogic.memID)
        assertEquals(29, CommonLogic.age)
        assertEquals("member01", deviceInfo().getString("identity"))
        // The tags hold the first, third and fourth pipe-separated fields of the push cookie,
        // joined with commas; the second field is left out.
        assertEquals("10,01,M", deviceInfo().getString("tags"))
        // The server receives one installation, recorded as member number and app version.
        assertEquals(listOf("12345/1.3.15"), api.server.installations)
        assertTrue(marketingDialog().isShowing)

        // Once the service cookie is gone, the next page finish signs out: the member number
        // reverts to "0" and identity and tags are cleared.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setCookie(page, "PCID=1")
        shadowOf(activity.wvContent).webViewClient.onPageFinished(activity.wvContent, page)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CommonLogic.loginFlag)
        assertEquals("0", CommonLogic(activity).GetMemNo())
        assertEquals("", deviceInfo().getString("identity"))
        assertEquals("", deviceInfo().getString("tags"))
    }

    @Test
    fun cookieWithAnEmptyAgeStillSignsIn() {
        signIn("12345`member01`a`b`c`d`e`f`")
        // An empty last field gives age 0 and does not stop the sign-in.
        assertEquals(0, CommonLogic.age)
        assertEquals("member01", deviceInfo().getString("identity"))
        assertEquals(listOf("12345/1.3.15"), api.server.installations)
    }

    @Test
    fun marketingDialogIsNotShownOnceAnswered() {
        val activity = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // An answer already stored under the marketing key keeps the dialog from opening after
        // sign-in.
        CommonLogic(activity).SetPreference(Constants.KEY_NOTI_MARKETING, "N")
        val before = latestDialog()
        CookieManager.getInstance().setCookie(page, "ServiceCookies=" + encode("1`id`a`b`c`d`e`f`0"))
        shadowOf(activity.wvContent).webViewClient.onPageFinished(activity.wvContent, page)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(CommonLogic.loginFlag)
        assertEquals(before, latestDialog())
    }

    private fun snackbarText(activity: ActMain): String {
        val container = activity.findViewById<FrameLayout>(R.id.fl_mainContainer)
        // The snackbar is added as the container's last child, and its message view is looked up
        // inside that child.
        return container.getChildAt(container.childCount - 1).findViewById<TextView>(R.id.tvSample).text.toString()
    }

    @Test
    fun acceptAndDeclineStoreTheAnswerTellFingerPushAndShowTheSnackbar() {
        val activity = signIn()
        val cLogic = CommonLogic(activity)
        marketingDialog().findViewById<View>(R.id.btn_submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Accepting stores "Y", enables advertising pushes on the device and shows the acceptance
        // text.
        assertEquals("Y", cLogic.GetPreferenceStringValue(Constants.KEY_NOTI_MARKETING))
        assertEquals("A", deviceInfo().getString("adActivity"))
        assertEquals(cLogic.getShowToastForMarketingPush(activity, true), snackbarText(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // After four seconds the snackbar is removed, so no view with that id remains.
        assertNull(activity.findViewById<View>(R.id.tvSample))

        // The dialog is opened again directly, so the decline path runs on the same container.
        DialogCustom(activity).dialogMarketingPushShow(activity.findViewById(R.id.fl_mainContainer))
        marketingDialog().findViewById<View>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("N", cLogic.GetPreferenceStringValue(Constants.KEY_NOTI_MARKETING))
        assertEquals("D", deviceInfo().getString("adActivity"))
        assertEquals(cLogic.getShowToastForMarketingPush(activity, false), snackbarText(activity))
    }

    @Test
    fun acceptWithNotificationsOffOffersTheSystemSettings() {
        val activity = signIn()
        // Notifications are turned off after sign-in but before the answer, so accepting offers
        // the system settings.
        shadowOf(activity.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        marketingDialog().findViewById<View>(R.id.btn_submit).performClick()
        val offer = latestDialog() as AlertDialog
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // The settings intent names this package, so the system page opens on this app.
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
