/*
 * Holds the log tag and endpoint URLs for the API helpers; every endpoint is built on URL_PREFIX
 * by appending a service and method path, and the preview and test prefixes feed none of them.
 */
package com.quavolio.common.api

object ApiConstants {
    val LOGTAG = "YES24API"

    val URL_PREFIX = "https://api.quavolio.com/MobileAPI3"
    val URL_PREFIX_PREVIEW = "https://api.quavolio.com/Preview"
    val URL_PREFIX_TEST = "https://api.quavolio.com/api_test"

    val URL_PRODUCT = URL_PREFIX + "/Product.svc"
    val URL_SET_MOBILE_NOTIKEY = URL_PRODUCT + "/SetMobileNotikey"
    val URL_CLEAR_MOBILE_NOTIKEY = URL_PRODUCT + "/ClearMobileNotiKey"

    val URL_MEMBER = URL_PREFIX + "/Member.svc"
    val URL_SET_APP_INSTALLATION = URL_MEMBER + "/SetAppInstallation"

    val URL_APP_VERSION = "$URL_PREFIX/GetAppVersion.aspx"
}
