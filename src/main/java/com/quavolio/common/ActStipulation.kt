/*
 * Shows a screen with a back button that closes the activity, a title label filled from a string
 * resource, and a web view that loads the page at Constants.URL_STIPULATION.
 */
package com.quavolio.common

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.quavolio.ticket.R

class ActStipulation : Activity() {
    internal lateinit var btnTitlePrev: Button
    internal lateinit var tvViewTitle: TextView
    internal lateinit var wvContent: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.iOnCreate()
        setContentView(R.layout.act_stipulation)

        // These lookups must come after setContentView, since findViewById searches only the
        // layout already set, and the lateinit fields are used right after.
        btnTitlePrev = findViewById(R.id.btn_title_prev)
        tvViewTitle = findViewById(R.id.tv_view_title)
        wvContent = findViewById(R.id.wv_content)

        btnTitlePrev.setOnClickListener { finish() }

        tvViewTitle.setText(R.string.title_stipulation)

        wvContent.loadUrl(Constants.URL_STIPULATION)
    }
}
