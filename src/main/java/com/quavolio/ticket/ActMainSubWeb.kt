/*
 * Hosts a secondary WebView screen that loads the URL from its "url" extra, with JavaScript, DOM
 * storage, zoom and multiple windows enabled. Yes24WebviewClientSub gets this activity as its
 * ICallBackMainFunction, and callBackMainFunction turns each callback into a broadcast. onPause
 * pauses WebView timers and sets FLAG_SECURE; onResume resumes them and clears it. An
 * RQC_CALL_PARENT_CLOSE result carrying a URL loads it into the same WebView.
 */
package com.quavolio.ticket

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.LogUtil
import com.quavolio.common.Yes24Activity
import com.quavolio.common.Yes24CromeClientSub
import com.quavolio.common.Yes24WebviewClientSub
import com.quavolio.ticket.databinding.ActivityExternalWebBinding
import java.lang.reflect.Method
import java.util.Properties

class ActMainSubWeb : Yes24Activity(), Yes24WebviewClientSub.ICallBackMainFunction {
    internal lateinit var cookies: Properties

    internal lateinit var alertIsp: AlertDialog
    internal lateinit var cLogic: CommonLogic

    lateinit var exBinding : ActivityExternalWebBinding
    internal lateinit var mWebviewClient: Yes24WebviewClientSub
    internal lateinit var mChromeClient: Yes24CromeClientSub

    /**
     * type is ignored; param, possibly null, travels as the EXTRA_BROADCAST_CALL_PARENT extra on a
     * FILTER_CALL_OUTER broadcast, reaching only receivers registered for that action.
     */
    override fun callBackMainFunction(type: Int, param: String?) {
        val i = Intent(Constants.FILTER_CALL_OUTER)
        i.putExtra(Constants.EXTRA_BROADCAST_CALL_PARENT, param)
        sendBroadcast(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate 시작표시
        LogUtil.iOnCreate()

        exBinding = ActivityExternalWebBinding.inflate(layoutInflater)
        setContentView(exBinding.root)

        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onCreate()")
        val url = intent.getStringExtra("url")

        cookies = Properties()
        cLogic = CommonLogic(this)

        // CookieManager is a shared instance, so this enables cookies for every WebView in the
        // app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true)
        mChromeClient = Yes24CromeClientSub(this)
        // The activity is passed twice: as context and as the ICallBackMainFunction that receives
        // callBackMainFunction calls.
        mWebviewClient = Yes24WebviewClientSub(this, this)

        exBinding.wvContentSub.settings.let { ws ->
            ws.javaScriptEnabled = true
            ws.domStorageEnabled = true
            ws.setSupportZoom(true)
            ws.builtInZoomControls = true
            // Together with setSupportMultipleWindows below, script window.open requests go to the
            // chrome client's onCreateWindow instead of loading in this view.
            ws.javaScriptCanOpenWindowsAutomatically = true
            ws.useWideViewPort = true
            ws.cacheMode = WebSettings.LOAD_DEFAULT
            ws.textZoom = 100
            ws.pluginState = WebSettings.PluginState.ON_DEMAND
            // Appends a fixed token to the default user agent so servers see a marker for this
            // WebView.
            ws.userAgentString = ws.userAgentString + " YES24TICKETAOS"
            ws.setSupportMultipleWindows(true)             //멀티윈도우 허용
        }

        exBinding.wvContentSub.webViewClient = mWebviewClient
        exBinding.wvContentSub.webChromeClient = mChromeClient
        // A missing "url" extra leaves the WebView blank.
        if (url != null) {
            exBinding.wvContentSub.loadUrl(url)
        }
    }

    override fun onNewIntent(intent: Intent) {
        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onNewIntent()")
        // Later getIntent calls return the new extras; the current page is not reloaded here.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onStart() {
        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onStart()")
        super.onStart()
    }

    override fun onPause() {
        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onPause()")

        // Timers pause before super.onPause; FLAG_SECURE then hides window content from
        // screenshots and the recent-apps preview.
        this@ActMainSubWeb.toggleWebview(true)

        super.onPause()
        this@ActMainSubWeb.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun onDestroy() {
        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onDestroy()")
        super.onDestroy()
    }

    private fun toggleWebview(pause: Boolean) {
        try {
            if (pause)
                // pauseTimers acts on every WebView in the process, not only this one.
                exBinding.wvContentSub.pauseTimers()
            else
                exBinding.wvContentSub.resumeTimers()

            // WebView.onPause and onResume are looked up by name and invoked reflectively; any
            // failure is logged and swallowed so the lifecycle call continues.
            val clazz = Class.forName("android.webkit.WebView")
            val method: Method = if (pause) clazz.getMethod("onPause") else clazz.getMethod("onResume")
            method.invoke(exBinding.wvContentSub)
        }catch (e: Exception){
            LogUtil.e(Constants.LOGTAG, e.message.toString())
        }
    }

    override fun onResume() {
        LogUtil.v(Constants.LOGTAG, "LIFECYCLE ActMainSubWeb onResume()")

        this@ActMainSubWeb.toggleWebview(false)

        super.onResume()
        this@ActMainSubWeb.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.i(Constants.LOGTAG, "ActMain onActivityResult")
        LogUtil.i(Constants.LOGTAG, "requestcode = " + requestCode + "\n resultcode = " + resultCode)


        when (requestCode) {
            // Results other than RESULT_OK are ignored, and the page loads only if a URL was
            // returned.
            Constants.RQC_CALL_PARENT_CLOSE -> if (RESULT_OK == resultCode) {
                val returnData = data?.getStringExtra(Constants.EXTRA_KEY_CALL_PARENT_CLOSE)
                LogUtil.v("qq","RQC_CALL_PARENT_CLOSE Sub data : >>>"+returnData)
                if(returnData != null)
                    exBinding.wvContentSub.loadUrl(returnData)
            }

        }
        // super runs after handling, so the base class still sees every result, including
        // unmatched request codes.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
