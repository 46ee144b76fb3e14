/*
 * Shows a page's JavaScript alert, confirm and prompt as app dialogs, each themed with
 * AlertDialogStyle and titled with the app name. Each handler returns true, so the WebView waits
 * on the JsResult until one of the dialog's buttons settles it. None of the dialogs is cancelable,
 * so the script's call returns only when a button is pressed.
 */
package com.quavolio.common

import android.app.Activity
import android.app.AlertDialog
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.quavolio.ticket.R

/**
 * The JavaScript alert, confirm and prompt dialogs that the main and the sub screen's chrome
 * clients share.
 */
open class Yes24JsDialogCromeClient(private val mActivity: Activity) : WebChromeClient() {

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // OK is the only button, so it is the only way to close the alert and let the page's
        // script go on.
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm() }
            .setCancelable(false)
            .create().show()
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // confirm() makes the page's confirm() return true, and cancel() makes it return false.
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm() }
            .setNegativeButton(R.string.dialog_button_cancel) { dialog, which -> result.cancel() }
            .setCancelable(false)
            .create().show()
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The prompt layout is inflated without a parent; setView adds it to the dialog below.
        val promptView = View.inflate(mActivity, R.layout.view_dialog_prompt, null)
        val tvMessage = promptView.findViewById<TextView>(R.id.tv_dialog_msg)
        val etInput = promptView.findViewById<EditText>(R.id.et_dialog_edit)
        tvMessage.text = message
        // The field starts with the page's default value, so pressing OK without editing hands
        // that value back.
        etInput.setText(defaultValue)
        // OK returns the field's text at the moment of the press; Cancel makes the page's prompt()
        // return null.
        AlertDialog.Builder(ContextThemeWrapper(mActivity, R.style.AlertDialogStyle))
            .setTitle(R.string.app_name)
            .setView(promptView)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> result.confirm(etInput.text.toString()) }
            .setNegativeButton(R.string.dialog_button_cancel) { dialog, which -> result.cancel() }
            .setCancelable(false)
            .create().show()
        return true
    }
}
