/*
 * Opens a page's window.open as a child WebView in wv_content_sub and closes it on window.close.
 * onCreateWindow builds the WebView, registers it as childView and hands it to WebView through the
 * message's transport. onCloseWindow compares the closing window with childView, so the two calls
 * share that one field. A nested popup reuses this same client.
 */
package com.quavolio.common

import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import com.quavolio.ticket.ActMainSubWeb

/**
 * The sub screen's chrome client: the shared JavaScript dialogs, window.open popups as a child
 * WebView over wv_content_sub, and window.close closing the popup, or the screen where none is open.
 */
class Yes24CromeClientSub(private val mActivity: ActMainSubWeb) : Yes24JsDialogCromeClient(mActivity) {

    /**
     * The popup on show now, or null; onCloseWindow reads it to tell a popup close from a close of
     * the screen's own page.
     */
    var childView: WebView? = null

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val container = mActivity.exBinding.wvContentSub
        // Clearing the container first keeps at most one popup in it.
        container.removeAllViews()
        val newWebView = WebView(view.context)
        newWebView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        with(newWebView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
        }
        // With this client attached, the popup's own window.open and window.close come back to
        // these two methods.
        newWebView.webChromeClient = this
        newWebView.webViewClient = Yes24WebviewClientSub(mActivity, mActivity)
        container.addView(newWebView)
        childView = newWebView

        // WebView waits for the new view in the message's transport; the popup is attached only
        // after sendToTarget runs.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        val popup = childView
        // A close from any other window, including the screen's own page, finishes the activity.
        if (popup != null && window == popup) {
            mActivity.exBinding.wvContentSub.removeView(popup)
            popup.destroy()
            childView = null
        } else {
            mActivity.finish()
        }
    }
}
