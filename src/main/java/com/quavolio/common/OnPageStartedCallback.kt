/*
 * Callback that receives a starting page's URI to check tab menus.
 */
package com.quavolio.common

import java.net.URI

interface OnPageStartedCallback {
    fun checkTabMenu(uri: URI)
}
