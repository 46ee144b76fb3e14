/*
 * Covers tab links that open ActMainSubWeb and what the sub screen hands back. openSub builds
 * ActMain and has its WebView client intercept a tab link. It then checks that the sub screen was
 * started for a result under RQC_CALL_PARENT_CLOSE, builds that sub screen from the started intent
 * and returns both screens. The tests drive the sub WebView's clients directly and pass results
 * back through the activity shadows.
 */
package com.quavolio.ticket

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import android.webkit.WebView
import com.quavolio.common.Constants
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SubWebTest {
    @get:Rule val api = ApiServerRule()

    private val target = "http://m.ticket.shop.example/Perf/Detail/PerfInfo.aspx?IdPerf=9"
    /**
     * The url parameter comes last and unencoded, and the sub screen loads it as it stands.
     */
    private val tabLink = "yes24:tab?title=%EA%B3%B5%EC%97%B0&url=$target"

    private fun openSub(): Pair<ActMain, ActivityController<ActMainSubWeb>> {
        val main = Robolectric.buildActivity(ActMain::class.java).setup().get()
        // Returning true means the main WebView does not navigate to the tab link itself.
        assertTrue(shadowOf(main.wvContent).webViewClient.shouldOverrideUrlLoading(main.wvContent, tabLink))
        // peek leaves the intent queued, so later steps can still take it with
        // nextStartedActivityForResult.
        val started = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(Constants.RQC_CALL_PARENT_CLOSE, started.requestCode)
        return main to Robolectric.buildActivity(ActMainSubWeb::class.java, started.intent).setup()
    }

    private fun subWebView(sub: ActMainSubWeb) = sub.exBinding.wvContentSub

    @Test
    fun tabLinkOpensSubScreenAndTheMainPageIsHandedBackToTheOpener() {
        val (main, controller) = openSub()
        val sub = controller.get()
        assertEquals(target, shadowOf(subWebView(sub)).lastLoadedUrl)
        // A tab link without a title opens it too
        assertTrue(shadowOf(main.wvContent).webViewClient.shouldOverrideUrlLoading(main.wvContent, "yes24:tab?url=$target"))
        assertEquals(target, shadowOf(main).nextStartedActivityForResult.intent.getStringExtra("url"))

        val client = shadowOf(subWebView(sub)).webViewClient
        // A page on the same host leaves the sub screen open.
        client.onPageStarted(subWebView(sub), "http://m.ticket.shop.example/Perf/List.aspx", null)
        assertFalse(sub.isFinishing)
        // Starting the home page closes the sub screen with RESULT_OK and broadcasts that URL to
        // the opener.
        client.onPageStarted(subWebView(sub), Constants.URL_HOME_APPNAME, null)
        assertTrue(sub.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sub).resultCode)
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Constants.FILTER_CALL_OUTER, broadcast.action)
        assertEquals(Constants.URL_HOME_APPNAME, broadcast.getStringExtra(Constants.EXTRA_BROADCAST_CALL_PARENT))

        // The opener loads the URL from the result intent in its own WebView.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(sub).resultIntent)
        assertEquals(Constants.URL_HOME_APPNAME, shadowOf(main.wvContent).lastLoadedUrl)
    }

    @Test
    fun siteMainPageAndNestedTabLinksReachTheOpener() {
        val (_, controller) = openSub()
        val sub = controller.get()
        val client = shadowOf(subWebView(sub)).webViewClient
        // A further tab link opens another sub screen from this one, and its hand-back loads here
        assertTrue(client.shouldOverrideUrlLoading(subWebView(sub), tabLink))
        val nested = shadowOf(sub).nextStartedActivityForResult
        assertEquals(ActMainSubWeb::class.java.name, nested.intent.component!!.className)
        // The nested result carries a page under EXTRA_KEY_CALL_PARENT_CLOSE, and this sub screen
        // loads it.
        shadowOf(sub).receiveResult(nested.intent, Activity.RESULT_OK,
            android.content.Intent().putExtra(Constants.EXTRA_KEY_CALL_PARENT_CLOSE, "http://mobile.booking.example/"))
        assertEquals("http://mobile.booking.example/", shadowOf(subWebView(sub)).lastLoadedUrl)
        // Starting the booking site's root page makes it this screen's result for its own opener.
        client.onPageStarted(subWebView(sub), "http://mobile.booking.example/", null)
        assertEquals("http://mobile.booking.example/", shadowOf(sub).resultIntent.getStringExtra(Constants.EXTRA_KEY_CALL_PARENT_CLOSE))
    }

    @Test
    fun popupOpensOverTheSubPageAndWindowCloseClosesPopupThenScreen() {
        val (_, controller) = openSub()
        val sub = controller.get()
        val chrome = shadowOf(subWebView(sub)).webChromeClient
        val msg = Message.obtain(Handler(Looper.getMainLooper()))
        // onCreateWindow expects a WebViewTransport in msg.obj, through which the new WebView is
        // handed back.
        msg.obj = subWebView(sub).WebViewTransport()
        assertTrue(chrome.onCreateWindow(subWebView(sub), false, true, msg))
        // The popup is added as a child of the sub WebView.
        val popup = subWebView(sub).getChildAt(0) as WebView
        // Closing the popup only removes it; closing the sub WebView itself finishes the screen.
        chrome.onCloseWindow(popup)
        assertEquals(0, subWebView(sub).childCount)
        assertFalse(sub.isFinishing)
        chrome.onCloseWindow(subWebView(sub))
        assertTrue(sub.isFinishing)
    }

    @Test
    fun screenIsSecureWhilePaused() {
        val (_, controller) = openSub()
        // The flags are read on each call, since they change across pause and resume.
        val flags = { controller.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE }
        assertEquals(0, flags())
        controller.pause()
        // Pausing sets FLAG_SECURE, and resuming clears it.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags())
        controller.resume()
        assertEquals(0, flags())
    }
}
