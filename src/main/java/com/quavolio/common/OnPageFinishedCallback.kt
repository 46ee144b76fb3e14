/*
 * Callback that receives a finished page's URI to check tab menus.
 */
package com.quavolio.common

import java.net.URI

interface OnPageFinishedCallback {
    fun checkTabMenu(uri: URI)
}
