/*
 * Reports the push key and app installation to remote HTTP endpoints built from ApiConstants, and
 * asks for the latest app version, all with GET requests whose parameters are appended to the URL.
 * The push key calls read only the status code and return true just on 200, while
 * SetAppInstallation parses the XML reply into a MsgReturn through ApiXmlHelper.getDocument and
 * createMsgReturn. Every method catches any exception, logs it and returns false or null rather
 * than throwing, and each blocks its caller until the reply arrives.
 */
package com.quavolio.common.api

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.quavolio.common.Constants
import com.quavolio.common.LogUtil
import com.quavolio.common.data.DataCommonType
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.w3c.dom.Document

object ApiCommon {
    /**
     * set push key to Yes24 Server
     * @param MemNo : member number
     * @param regID
     * @param context
     * @return
     */
    fun SetMobileNotiKey(MemNo: String, regID: String, context: Context): Boolean {
        try {
            // Only the device model is URL-encoded; the device key is the ANDROID_ID secure
            // setting.
            val urlStr = StringBuilder().append(ApiConstants.URL_SET_MOBILE_NOTIKEY)
                .append("?memno=").append(MemNo)
                .append("&notikey=").append(regID)
                .append("&oskind=android")
                .append("&osversion=").append(Build.VERSION.RELEASE)
                .append("&hdkind=").append(URLEncoder.encode(Build.MODEL, "utf-8"))
                .append("&hdkey=").append(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                .append("&apppid=").append(Constants.PID)
                .toString()

            LogUtil.i(ApiConstants.LOGTAG, "set push key url : $urlStr")

            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            // Reading responseCode sends the request and waits for the status; the body is never
            // read.
            val code = conn.responseCode
            conn.disconnect()
            if (code == HttpURLConnection.HTTP_OK) {
                LogUtil.i(ApiConstants.LOGTAG, "registration success in Yes24 Server")
                return true
            }
        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.toString())
        }
        return false
    }

    /**
     * clear push key to Yes24 Server
     * @param context
     * @return
     */
    fun ClearMobileNotiKey(context: Context): Boolean {
        try {
            // Clearing is keyed only by this ANDROID_ID and the app id, not by member number.
            val deviceKey = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            val urlStr = StringBuilder().append(ApiConstants.URL_CLEAR_MOBILE_NOTIKEY)
                .append("?hdkey=").append(deviceKey)
                .append("&apppid=").append(Constants.PID)
                .toString()
            LogUtil.i(ApiConstants.LOGTAG, "clear push key url : $urlStr")
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            val code = conn.responseCode
            conn.disconnect()
            if (code == HttpURLConnection.HTTP_OK) {
                LogUtil.i(ApiConstants.LOGTAG, "registration success in Yes24 Server")
                return true
            }
        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.message.toString())
        }
        return false
    }

    /**
     * set Android AppInstallation Log to Yes24 Server
     * @param memNo
     * @param appver
     * @return
     */
    fun SetAppInstallation(memNo: String, appver: String): DataCommonType.MsgReturn? {
        try {
            val urlStr = StringBuilder().append(ApiConstants.URL_SET_APP_INSTALLATION)
                .append("?memno=").append(memNo)
                .append("&apppid=").append(Constants.PID)
                .append("&appver=").append(appver)
                .toString()

            LogUtil.i(ApiConstants.LOGTAG, "set app installation url : $urlStr")

            val docXml = ApiXmlHelper.getDocument(urlStr)
            // getDocument returns null on any failure and createMsgReturn passes that null on, so
            // null here means the request or the parse failed.
            return createMsgReturn(docXml)

        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.message.toString())
        }
        return null
    }

    /**
     * get Latest App Version In Google Play Store
     * @param context
     * @return
     */
    fun GetLatestVersion(context: Context): String? {
        try {
            val marketURL = ApiConstants.URL_APP_VERSION + "?id=" + context.packageName
            LogUtil.i(ApiConstants.LOGTAG, "GetLatestVersion url : $marketURL")

            // The request runs on its own thread, but join blocks until that thread ends, so this
            // call is still synchronous; an interrupt during join is caught below and gives null.
            val sync = SyncHttpThread(marketURL)
            sync.start()
            sync.join()

            return sync.result
        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.toString())
        }
        return null
    }

    /**
     * Performs one GET and keeps the body in result, which stays null unless the status was 200;
     * read result only after join, which makes the write visible to the joining thread.
     */
    class SyncHttpThread(internal var url: String) : Thread() {
        var result: String? = null
            internal set

        override fun run() {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                val code = conn.responseCode

                if (code == HttpURLConnection.HTTP_OK) {
                    val sb = StringBuilder()
                    val br = BufferedReader(InputStreamReader(conn.inputStream))
                    while (true) {
                        // readLine drops line terminators and none are added back, so a body
                        // "a\nb" becomes "ab".
                        val str = br.readLine() ?: break
                        sb.append(str)
                    }
                    br.close()
                    result = sb.toString()
                }

            } catch (e: Exception) {
                LogUtil.e(ApiConstants.LOGTAG, e.message.toString())
            }

        }
    }

    /**
     * http 정보 Response 에 따른 메시지 생성
     * @param docXml
     * @return
     */
    fun createMsgReturn(docXml: Document?): DataCommonType.MsgReturn? {
        // A null document gives null; a root with no child nodes gives an empty MsgReturn, since
        // nodeListToMap then returns null and loadFromMap is skipped.
        if (docXml == null) return null

        val root = docXml.documentElement
        val mr = DataCommonType.MsgReturn()

        val nl = root.childNodes
        // Only the root's direct children are read, keyed by lower-cased tag name.
        val nlMap = ApiXmlHelper.nodeListToMap(nl)
        if (nlMap != null) mr.loadFromMap(nlMap)
        return mr
    }
}
