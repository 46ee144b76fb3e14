/*
 * Drives the WebView clients that ActMain installs, reached through Robolectric's WebView shadow.
 * The chrome client is covered for JavaScript dialogs, the file chooser, the progress bar and
 * full-screen video. The page client is covered for links to other apps, the notice and hub pages,
 * and load errors. installApp registers fake activities in the shadow package manager to decide
 * which intents resolve. After each dialog click the main looper is drained, so the click handlers
 * have run before outcomes are read from started intents, loaded URLs, toasts and callbacks.
 */
package com.quavolio.ticket

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.http.SslError
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.quavolio.common.Constants
import com.quavolio.common.Yes24CromeClient
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebClientsTest {
    @get:Rule val api = ApiServerRule()

    /**
     * JUnit makes a new instance per test, so each test builds its own activity on first use.
     */
    private val activity: ActMain by lazy { Robolectric.buildActivity(ActMain::class.java).setup().get() }
    private val wv get() = activity.wvContent
    private val client get() = shadowOf(wv).webViewClient
    private val chrome get() = shadowOf(wv).webChromeClient
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun alert() = latestDialog() as AlertDialog

    /** Installs an app whose activity opens VIEW intents of [scheme]. */
    private fun installApp(scheme: String, action: String = Intent.ACTION_VIEW) {
        // An empty scheme gives the component app./app..Main, still distinct from every named
        // scheme.
        val component = ComponentName("app.$scheme", "app.$scheme.Main")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The IfNotPresent call keeps a second install for the same scheme from adding a duplicate
        // activity.
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // With no scheme the filter matches on action alone, as needed for the data-less
            // camera capture intent.
            if (scheme.isNotEmpty()) addDataScheme(scheme)
        })
    }

    @Test
    fun javaScriptAlertConfirmAndPromptDialogs() {
        var outcome: Any? = null
        chrome.onJsAlert(wv, "http://x", "hello", JsResult { outcome = it.result })
        assertEquals("hello", shadowOf(alert()).message.toString())
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // The positive button confirms the alert, so the receiver sees a true result.
        assertEquals(true, outcome)

        val confirm = JsResult { outcome = it.result }
        chrome.onJsConfirm(wv, "http://x", "sure?", confirm)
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        // The negative button cancels the confirm, which the JsResult shadow records.
        assertTrue(shadowOf(confirm).wasCancelled())

        val prompt = JsPromptResult { outcome = (it as JsPromptResult).stringResult }
        chrome.onJsPrompt(wv, "http://x", "name?", "kim", prompt)
        val input = alert().findViewById<EditText>(R.id.et_dialog_edit)
        // The prompt's field starts with the default value passed to onJsPrompt.
        assertEquals("kim", input.text.toString())
        input.setText("lee")
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // Confirming hands back the edited text, not the default.
        assertEquals("lee", outcome)
    }

    /**
     * A fixed request for one image; createIntent's GET_CONTENT intent is what the chooser wraps.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun fileUploadAsksCameraThenOffersCameraAndGalleryAndHandsBackTheChoice() {
        var chosen: Array<Uri>? = null
        // Without camera permission the first call returns false and asks only for CAMERA.
        assertFalse(chrome.onShowFileChooser(wv, { chosen = it }, params))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        installApp("", MediaStore.ACTION_IMAGE_CAPTURE)
        // A device keeps its public Pictures folder under external storage
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Makes the public Pictures folder lie inside what the shadow reports as external storage,
        // and mkdirs makes it exist before the chooser runs again.
        ShadowEnvironment.setExternalStorageDirectory(pictures.parentFile!!.toPath())
        pictures.mkdirs()
        assertTrue(chrome.onShowFileChooser(wv, { chosen = it }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT, chooser.requestCode)
        // The chooser wraps the gallery intent and offers the camera first among its initial
        // intents.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes to a content Uri from the app's file provider, not a file path.
        assertEquals("com.quavolio.ticket.fileprovider", output.authority)

        val gallery = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(gallery))
        assertArrayEquals(arrayOf(gallery), chosen)
        // A camera shot comes back without data: the photo file is handed back
        assertTrue(chrome.onShowFileChooser(wv, { chosen = it }, params))
        // A camera shot returns no data, so the callback receives the client's own mCameraFilePath
        // as a Uri; the cast fails if the chrome client is another class.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(Uri.parse((chrome as Yes24CromeClient).mCameraFilePath), chosen!![0])
    }

    @Test
    fun linksThatLeaveTheWebOpenAppsOrInstallPages() {
        // startActivity now throws when nothing resolves, as on a device, so the client's
        // fallbacks for unresolvable links are exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // A market handler is installed first, so the later fallbacks to market pages can start.
        installApp("market")
        // Ordinary web links return false and load inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://m.ticket.shop.example/a"))

        installApp("tel")
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:15880000"))
        assertEquals("tel:15880000", shadowOf(activity).nextStartedActivity.dataString)

        client.shouldOverrideUrlLoading(wv, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")
        // No app handles the intent's scheme, so the client opens the market page of the package
        // the intent names.
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).nextStartedActivity.dataString)
        // An app that is missing and named by no package: nothing opens
        assertTrue(client.shouldOverrideUrlLoading(wv, "intent://scan/#Intent;scheme=zxing;end"))
        // The link is still consumed (true) but nothing starts.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        assertFalse(client.shouldOverrideUrlLoading(wv, "ispmobile://TID=1"))
        // This scheme runs close_card() in the page and shows an alert instead of leaving the
        // WebView.
        assertEquals("javascript:close_card();", shadowOf(wv).lastLoadedUrl)
        assertTrue(shadowOf(alert()).message.toString().contains("ISP"))

        client.shouldOverrideUrlLoading(wv, "intent://pay#Intent;scheme=hdcardappcardansimclick;package=com.hyundaicard.appcard;end")
        val card = alert()
        assertTrue(shadowOf(card).message.toString().startsWith("현대 앱카드"))
        assertEquals("취소", card.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        card.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // The card app is missing, so its dialog's positive button sends the user to that app's
        // market page.
        assertEquals("market://details?id=com.hyundaicard.appcard", shadowOf(activity).nextStartedActivity.dataString)

        client.shouldOverrideUrlLoading(wv, "yes24://main")
        // Without a handler, this scheme falls back to a fixed package, not one named in the link;
        // once installed, the link opens directly.
        assertEquals("market://details?id=com.quavolio.shop", shadowOf(activity).nextStartedActivity.dataString)
        installApp("yes24")
        client.shouldOverrideUrlLoading(wv, "yes24://main")
        assertEquals("yes24://main", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun noticeHubCheckErrorsProgressAndFullScreenVideo() {
        client.onPageStarted(wv, Constants.URL_NOTICE, null)
        // Starting the notice page replaces it with the home page.
        assertEquals(Constants.URL_HOME_APPNAME, shadowOf(wv).lastLoadedUrl)

        // Resets the last loaded URL so the wait below cannot pass on the earlier redirect.
        wv.loadUrl("about:blank")
        api.server.setHubStatus(503)
        client.onPageStarted(wv, Constants.URL_HOME_APP_HUB, null)
        // A hub answering 503 also sends the WebView to the home page, but not at once, so the
        // test waits for it.
        idleUntil { shadowOf(wv).lastLoadedUrl == Constants.URL_HOME_APPNAME }

        client.onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x")
        // Load errors surface as a toast carrying the error description.
        assertEquals("오류 : net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast())
        client.onReceivedSslError(wv, object : SslErrorHandler() {}, SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("인증서 오류"))

        val bar = activity.findViewById<ProgressBar>(R.id.pb_loading)
        chrome.onProgressChanged(wv, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        chrome.onProgressChanged(wv, 100)
        // Below 100 the bar shows the progress; at 100 it is hidden.
        assertEquals(View.GONE, bar.visibility)

        val decor = activity.window.decorView as FrameLayout
        val video = View(activity)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // The video is wrapped in a holder appended as the decor view's last child.
        val holder = decor.getChildAt(decor.childCount - 1) as ViewGroup
        assertEquals(video, holder.getChildAt(0))
        chrome.onHideCustomView()
        assertTrue(hidden)
        // Hiding calls the callback and removes the holder from the decor view.
        assertFalse((0 until decor.childCount).any { decor.getChildAt(it) == holder })
    }
}
