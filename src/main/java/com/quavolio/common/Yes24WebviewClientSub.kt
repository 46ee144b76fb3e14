package com.quavolio.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebView
import java.net.URI

/**
 * The sub screen's client: its links are handled as the main screen's are. When the sub page goes
 * to the site's main page, the screen hands that URL back to its opener (RESULT_OK with the URL
 * under EXTRA_KEY_CALL_PARENT_CLOSE) and closes, so the opener loads it instead.
 */
class Yes24WebviewClientSub(activity: Activity, private val callBack: ICallBackMainFunction) : Yes24WebviewClient(activity) {

    interface ICallBackMainFunction {
        fun callBackMainFunction(type: Int, param: String?)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        if (isMainPage(url)) {
            view.stopLoading()
            callBack.callBackMainFunction(CALL_PARENT_CLOSE, url)
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(Constants.EXTRA_KEY_CALL_PARENT_CLOSE, url))
            activity.finish()
            return
        }
        super.onPageStarted(view, url, favicon)
    }

    /**
     * URL_HOME, URL_HOME_APPNAME, or the page that ActMain's page callbacks treat as the main page.
     */
    private fun isMainPage(url: String): Boolean {
        if (url == Constants.URL_HOME || url == Constants.URL_HOME_APPNAME) {
            return true
        }
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return false
        }
        return uri.host == "mobile.booking.example" && (uri.path == "/Main.aspx" || uri.path == "/")
    }

    companion object {
        const val CALL_PARENT_CLOSE = 0
    }
}
