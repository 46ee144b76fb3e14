/*
 * Robolectric tests that launch ActMain with the API server rule running and drive its tab bar,
 * genre popup, page callbacks, window.open popup, back key and launch intents. Each test reads its
 * results from Robolectric shadows: the WebView's last loaded URL and its back, forward and reload
 * counts, the latest dialog or toast, and the next started activity. The helpers build the
 * activity, read the URL and click views. fling, openPopup and callType feed it touch events, a
 * window.open message and launch intents.
 */
package com.quavolio.ticket

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import com.airbnb.lottie.LottieAnimationView
import com.quavolio.common.Constants
import com.quavolio.common.SoftKeyboardDetectorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ActMainTest {
    /**
     * The rule starts the server and resets loginFlag and isCremaTab before every test, so each
     * launch starts from the same process state.
     */
    @get:Rule val api = ApiServerRule()

    /**
     * setup() runs the activity through create, start and resume, so launch-time loads and dialogs
     * have already happened on return.
     */
    private fun launch(intent: Intent? = null): ActMain =
        Robolectric.buildActivity(ActMain::class.java, intent).setup().get()

    /**
     * Only the most recent loadUrl is kept, so each check must come right after the action it
     * checks.
     */
    private fun url(activity: ActMain) = shadowOf(activity.wvContent).lastLoadedUrl

    private fun click(activity: ActMain, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun startLoadsHubShowsNoticeAndIntroHidesWhenItEnds() {
        val activity = launch()
        // The hub URL carries the app version as APP_V; the expected value assumes 1.3.15.
        assertEquals(Constants.URL_HOME_APP_HUB + "&APP_V=1.3.15", url(activity))
        // A secure page loads no plain-HTTP scripts or resources
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.wvContent.settings.mixedContentMode)
        // On a first start, the permission request dialog is the one left open.
        assertTrue(latestDialog() is DialogPermissionReq && latestDialog()!!.isShowing)
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(nm.getNotificationChannel("0"))
        val intro = activity.findViewById<LottieAnimationView>(R.id.animation_view)
        // The intro hides on real time and on Lottie's loader thread, so the test polls rather
        // than idling once.
        idleUntil { intro.visibility == View.GONE }
    }

    @Test
    fun rootedDeviceOnlyAlertsAndOkFinishes() {
        // With test-keys in Build.TAGS, checkIsRooting reports a rooted device even though no su
        // file exists.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        val activity = launch()
        val alert = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.rooting_alert_msg), shadowOf(alert).message.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // After OK and an idle loop, the activity's mHandler field is null.
        assertNull(ReflectionHelpers.getField<Any?>(activity, "mHandler"))
    }

    @Test
    fun tabBarButtonsLoadTheirPagesAndOpenSettings() {
        val activity = launch()
        click(activity, R.id.iv_tab_home)
        assertEquals(Constants.URL_HOME_APPNAME, url(activity))
        click(activity, R.id.iv_tab_search)
        assertEquals(Constants.URL_SEARCH, url(activity))
        // Two history entries make goBack and goForward possible; the shadow only counts the
        // calls.
        shadowOf(activity.wvContent).pushEntryToHistory(Constants.URL_HOME_APPNAME)
        shadowOf(activity.wvContent).pushEntryToHistory(Constants.URL_SEARCH)
        click(activity, R.id.iv_tab_back)
        assertEquals(1, shadowOf(activity.wvContent).goBackInvocations)
        click(activity, R.id.iv_tab_next)
        assertEquals(1, shadowOf(activity.wvContent).goForwardInvocations)
        click(activity, R.id.iv_tab_refresh)
        assertEquals(1, shadowOf(activity.wvContent).reloadInvocations)
        // The top button shows only after scrolling, so it is made visible by hand before clicking
        // it.
        activity.ivTabTop.visibility = View.VISIBLE
        click(activity, R.id.iv_tab_top)
        assertEquals(View.GONE, activity.ivTabTop.visibility)
        click(activity, R.id.iv_tab_setting)
        assertEquals(ActSetting::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pageRulesSetTheTabMenu() {
        val activity = launch()
        // The page callbacks are called directly on the registered client, without loading any
        // page.
        val client = shadowOf(activity.wvContent).webViewClient
        val wv = activity.wvContent
        client.onPageStarted(wv, "http://mobile.booking.example/Main.aspx", null)
        assertEquals(View.GONE, activity.ivTabBack.visibility)
        assertEquals(View.GONE, activity.ivTabNext.visibility)
        client.onPageFinished(wv, "http://mobile.booking.example/Main.aspx")
        // Finishing the main page clears the history.
        assertTrue(shadowOf(wv).wasClearHistoryCalled())

        client.onPageStarted(wv, "http://mobile.booking.example/Perf/Detail/PerfInfo.aspx", null)
        assertEquals(View.VISIBLE, activity.ivTabBack.visibility)
        assertEquals(View.VISIBLE, activity.ivTabRefresh.visibility)
        assertFalse(activity.bIsInSale)

        // The sale path has a lower-case "perf", unlike the detail path above.
        client.onPageStarted(wv, "http://mobile.booking.example/perf/sale/PerfSaleProcess.aspx", null)
        assertTrue(activity.bIsInSale)
        // On a sale page the whole tab menu hides, not just single buttons.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_tab_menu).visibility)
        assertEquals(View.GONE, activity.ivTabTop.visibility)
        assertEquals(View.GONE, activity.ivTabRefresh.visibility)
    }

    /**
     * Three events 10 ms apart, halfway at the midpoint, form a short swipe from fromY to toY.
     */
    private fun fling(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100f, (fromY + toY) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100f, toY, 0))
    }

    @Test
    fun flingAndSoftKeyboardHideAndShowTheTabBar() {
        val activity = launch()
        val tabMenu = activity.findViewById<View>(R.id.ll_tab_menu)
        // Swiping up from 800 to 100 hides the tab bar and shows the top button; the reverse swipe
        // brings the bar back.
        fling(activity.wvContent, 800f, 100f)
        assertEquals(View.GONE, tabMenu.visibility)
        assertEquals(View.VISIBLE, activity.ivTabTop.visibility)
        fling(activity.wvContent, 100f, 800f)
        assertEquals(View.VISIBLE, tabMenu.visibility)

        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The detector is added as a direct child of the content frame.
        val detector = (0 until content.childCount).map { content.getChildAt(it) }.first { it is SoftKeyboardDetectorView }
        // The width goes from 0 to 1000, so fullHeight restarts and becomes 2000.
        detector.layout(0, 0, 1000, 2000)
        // 2000 - 1100 = 900, more than 2000 / 4 = 500, so the keyboard counts as shown and the tab
        // menu turns INVISIBLE.
        detector.layout(0, 0, 1000, 1100)
        assertEquals(View.INVISIBLE, tabMenu.visibility)
        // At full height the difference is 0, so the keyboard counts as hidden and the menu shows
        // again.
        detector.layout(0, 0, 1000, 2000)
        assertEquals(View.VISIBLE, tabMenu.visibility)
    }

    @Test
    fun genrePopupTogglesAndEachEntryLoadsItsGenre() {
        val activity = launch()
        // Each entry's view id, mapped to the code that is appended to URL_GENRE.
        val codes = mapOf(
            R.id.tv_navi_sub_concert to "15456", R.id.tv_navi_sub_musical to "15457", R.id.tv_navi_sub_act to "15458",
            R.id.tv_navi_sub_classic to "15459", R.id.tv_navi_sub_exhibition to "15460", R.id.tv_navi_sub_family to "999"
        )
        click(activity, R.id.iv_tab_genre)
        val popup = activity.popupWindow!!
        assertTrue(popup.isShowing)
        for ((id, code) in codes) {
            popup.contentView.findViewById<View>(id).performClick()
            assertEquals(Constants.URL_GENRE + code, url(activity))
        }
        // A second click on the genre tab toggles the same popup closed.
        click(activity, R.id.iv_tab_genre)
        assertFalse(popup.isShowing)
    }

    /**
     * Stands in for a page's window.open: a WebViewTransport message on the main looper goes to
     * ActMain's chrome client, and the new WebView is the first child of llSubWebViewContainer.
     */
    private fun openPopup(activity: ActMain): WebView {
        val chrome = shadowOf(activity.wvContent).webChromeClient
        val msg = Message.obtain(Handler(Looper.getMainLooper()))
        msg.obj = activity.wvContent.WebViewTransport()
        chrome.onCreateWindow(activity.wvContent, false, true, msg)
        return activity.llSubWebViewContainer.getChildAt(0) as WebView
    }

    @Test
    fun popupOpensOverTheMainPageAndTitleButtonCloses() {
        val activity = launch()
        val child = openPopup(activity)
        assertEquals(View.VISIBLE, activity.llSubWebViewBase.visibility)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, child.settings.mixedContentMode)
        // The title's back button closes the popup: it hides the base, empties the container and
        // detaches the child WebView.
        activity.findViewById<ImageButton>(R.id.btn_title_prev).performClick()
        assertEquals(View.GONE, activity.llSubWebViewBase.visibility)
        assertEquals(0, activity.llSubWebViewContainer.childCount)
        assertNull(child.parent)
    }

    @Test
    fun backKeyGoesBackInPopupThenPageThenAsksToExit() {
        val activity = launch()
        val child = openPopup(activity)
        shadowOf(child).pushEntryToHistory("http://m.ticket.shop.example/a")
        shadowOf(child).pushEntryToHistory("http://m.ticket.shop.example/b")
        // With two popup entries the first back press goes back inside the popup; with none left,
        // the next one closes it.
        activity.onBackPressed()
        assertEquals(1, shadowOf(child).goBackInvocations)
        activity.onBackPressed()
        assertEquals(View.GONE, activity.llSubWebViewBase.visibility)

        shadowOf(activity.wvContent).pushEntryToHistory(Constants.URL_HOME_APP_HUB)
        shadowOf(activity.wvContent).pushEntryToHistory(Constants.URL_HOME_APPNAME)
        // Once the popup is gone, back presses go to the main WebView, and with no history left
        // they ask to exit.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.wvContent).goBackInvocations)
        activity.onBackPressed()
        val exit = latestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.msg_app_close), shadowOf(exit).message.toString())
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * A launch intent with a call type and an optional link; a null link leaves the URL extra
     * empty.
     */
    private fun callType(type: Int, link: String? = null) =
        Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActMain::class.java)
            .putExtra(Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE, type).putExtra(Constants.EXTRA_KEY_WEBVIEW_URL, link)

    @Test
    fun callTypesInOnResume() {
        Constants.init(false)
        assertEquals(Constants.URL_HOME_APPNAME, url(launch(callType(Constants.ACT_MAIN_HOME))))
        // The login call type loads the login page with the home page as ReturnURL.
        assertEquals(Constants.URL_LOGIN + "?ReturnURL=" + Constants.URL_HOME_APPNAME, url(launch(callType(Constants.ACT_MAIN_LOGIN))))
        val link = "http://m.ticket.shop.example/Perf/1?a=b"
        // The link is URL-encoded into ReturnUrl, so its ":", "/", "?" and "=" do not break the
        // hub's query.
        assertEquals(
            Constants.URL_HOME_APP_HUB + "&APP_V=1.3.15&ReturnUrl=" + URLEncoder.encode(link, "utf-8"),
            url(launch(callType(Constants.ACT_MAIN_PUSH, link)))
        )
        // The literal string "null" counts as no link: a toast shows and the plain hub loads.
        val empty = launch(callType(Constants.ACT_MAIN_PUSH, "null"))
        assertEquals(empty.getString(R.string.push_applink_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(Constants.URL_HOME_APP_HUB + "&APP_V=1.3.15", url(empty))
    }
}
