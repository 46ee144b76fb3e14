package com.quavolio.common

import com.quavolio.ticket.BuildConfig

object TraceUtil {

    /**
     * The app's version name; no context is passed, so it comes from BuildConfig.
     */
    fun getApplicationVersion(): String = BuildConfig.VERSION_NAME
}
