/*
 * Routes a WebView's navigations. Tab links open a sub-screen activity, a main-scheme link goes to
 * a helper, and http, https and javascript: loads stay in the WebView, while other schemes are
 * relaunched as external view intents. When such a launch finds no app, the prefix of the intent
 * data sets DIALOG_CARDNM and picks an install dialog from CreateDialog; an intent: link instead
 * opens the market page of its package. Page start and finish events reach optional callbacks as
 * parsed URIs. After each finished page the cookie store is flushed and read, so SetCookie can
 * move the shared CommonLogic login flag in or out.
 */
package com.quavolio.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.view.ContextThemeWrapper
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.quavolio.ticket.ActMainSubWeb
import com.quavolio.ticket.R

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.Hashtable
import java.util.Properties
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * Holds one Activity, which supplies the WebView, dialogs, toasts and intent launches.
 */
open class Yes24WebviewClient internal constructor(internal var activity: Activity) : WebViewClient() {

    /**
     * Stays null until setOnPageFinishedCallback is called, and onPageFinished skips the callback
     * while it is null; the same holds for the start callback below.
     */
    internal var onPageFinishedCallback: OnPageFinishedCallback? = null
    internal var onPageStartedCallback: OnPageStartedCallback? = null

    /**
     * Key into both card tables read by cardInstallAlertDialog. shouldOverrideUrlLoading sets it
     * just before asking CreateDialog for DIALOG_CARDAPP; an unknown key makes both table lookups
     * return null.
     */
    internal var DIALOG_CARDNM = "" //현재 설치되어있지 않은카드 정보
    /**
     * Assigned only when CreateDialog builds the DIALOG_ISP dialog, so reading it before that
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var alertIsp: AlertDialog

    /**
     * Bound to the looper of the thread that builds the client, so posted work runs there;
     * onPageStarted uses it to return from its worker thread to the WebView.
     */
    internal var handler = Handler()

    /**
     * Comes from the activity layout, not from the view passed to each callback; the reachability
     * fallback and the ISP install button both load into it.
     */
    internal var wvContent: WebView
    internal var cLogic: CommonLogic

    // 카드 앱이 설치되어 있지 않을 때 설치 안내 다이얼로그
    private val cardInstallAlertDialog: AlertDialog
        get() {
            // The getter rebuilds both tables and a new dialog on every read, so the message and
            // install link follow DIALOG_CARDNM at that moment; this table supplies the display
            // name.
            val cardNMList = Hashtable<String, String>()

            cardNMList["HYUNDAE"] = "현대 앱카드"
            cardNMList["SAMSUNG"] = "삼성 앱카드"
            cardNMList["LOTTE"] = "롯데 앱카드"
            cardNMList["SHINHAN"] = "신한 앱카드"
            cardNMList["KB"] = "국민 앱카드"
            cardNMList["HANASK"] = "하나SK 통합안심클릭"


            // Same keys as the name table, each mapped to a market details URI for its card app.
            val cardUrlHashtable = Hashtable<String, String>()

            cardUrlHashtable["HYUNDAE"] = "market://details?id=com.hyundaicard.appcard"
            cardUrlHashtable["SAMSUNG"] = "market://details?id=kr.co.samsungcard.mpocket"
            cardUrlHashtable["LOTTE"] = "market://details?id=com.lotte.lottesmartpay"
            cardUrlHashtable["SHINHAN"] = "market://details?id=com.shcard.smartpay"
            cardUrlHashtable["KB"] = "market://details?id=com.kbcard.cxh.appcard"
            cardUrlHashtable["HANASK"] = "market://details?id=com.ilk.visa3d"


            // Both button handlers read DIALOG_CARDNM again when clicked, so a change made between
            // showing the dialog and the click changes which link opens.
            return AlertDialog.Builder(
                ContextThemeWrapper(
                    activity,
                    R.style.AlertDialogStyle
                )
            )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage(
                    cardNMList[DIALOG_CARDNM]
                            + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다."
                )
                .setPositiveButton(
                    "설치"
                ) { di, i ->
                    val uri = Uri.parse(cardUrlHashtable[DIALOG_CARDNM])
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    LogUtil.d("Call : $uri")
                    // A device with nothing that handles market URIs lands in the catch and only
                    // gets a toast.
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            activity,
                            cardNMList[DIALOG_CARDNM] + "설치 url이 올바르지 않습니다",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                .setNegativeButton(
                    "취소"
                ) { di, i ->
                    Toast.makeText(activity, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show()
                }
                .create()
        }

    fun setOnPageFinishedCallback(onPageFinishedCallback: OnPageFinishedCallback) {
        this.onPageFinishedCallback = onPageFinishedCallback
    }

    fun setOnPageStartedCallback(onPageStartedCallback: OnPageStartedCallback) {
        this.onPageStartedCallback = onPageStartedCallback
    }

    init {
        // The main screen's WebView, or the sub screen's where the client serves ActMainSubWeb
        wvContent = activity.findViewById(R.id.wv_content) ?: activity.findViewById(R.id.wv_content_sub)
        // One CommonLogic per client, used by SetCookie to log in or out.
        cLogic = CommonLogic(activity)
    }

    /**
     * Returns false only after a missing-app dialog is shown, and defers to the base class for
     * http, https and javascript: URLs. Every other path returns true, so the WebView itself never
     * loads those links.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        LogUtil.i("shouldOverrideUrlLoading() - url : $url")

        var intent: Intent? = null
        try {
            // Upper-casing makes the tab-link prefix test case-insensitive.
            if (url.toUpperCase().contains("YES24:TAB?")) {

                var titleKey: String? = null
                var title: String? = null
                var realUrl: String? = null

                // When both spellings are present, the lowercase key is used.
                if (url.contains("title=")) {
                    titleKey = "title="
                } else if (url.contains("TITLE=")) {
                    titleKey = "TITLE="
                }

                if (titleKey != null && url.contains(titleKey)) {
                    try {
                        // Captures from the key up to the next &, and the loop keeps the last
                        // match. For title=A&x=1&title=B the group becomes title=B.
                        val pattern = Pattern.compile("$titleKey([^&]+)")
                        val matcher = pattern.matcher(url)
                        while (matcher.find()) {
                            realUrl = matcher.group()
                        }
                        // Removes every occurrence of the key, not just the leading one.
                        realUrl = realUrl?.replace(titleKey, "")
                        try {
                            // Percent escapes are decoded and + becomes a space, so My%20Page
                            // becomes My Page.
                            title = URLDecoder.decode(realUrl, "UTF-8")
                        } catch (e1: UnsupportedEncodingException) {
                            e1.printStackTrace()
                        }

                    } catch (e1: PatternSyntaxException) {
                        // 제목 없이 진행
                    }
                }

                // Here the uppercase key is checked first, the reverse of the title key order.
                var urlKey: String
                if (url.contains("URL=")) {
                    urlKey = "URL="
                } else if (url.contains("url=")) {
                    urlKey = "url="
                } else {
                    urlKey = ""
                }
                val urlHash = url.split(urlKey.toRegex(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()

                val intentTitle = Intent(activity, ActMainSubWeb::class.java)
                intentTitle.putExtra("url", urlHash[1])
                intentTitle.putExtra("title", title)
                // Case-sensitive substring test anywhere in the URL, not only in the query.
                intentTitle.putExtra("isNeedGPSPermissionChk", url.contains("gpscheck=y"))

                // Started for a result with RQC_CALL_PARENT_CLOSE, so the activity can react when
                // the sub-screen returns.
                activity.startActivityForResult(intentTitle, Constants.RQC_CALL_PARENT_CLOSE)

                return true
            } else if (url.contains("yes24://main", ignoreCase = true)) {
                // Falls through to the final return true, so the WebView does not load this link.
                Util.callCommerceOrMoveMarket(activity, url)
            } else {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                // Parses intent: and custom-scheme URLs, then relaunches only the data string as a
                // plain ACTION_VIEW. The package, component and extras of the parsed intent are
                // dropped.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                val uri = Uri.parse(intent!!.dataString)
                intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app takes a launch. The data prefix of the failed intent
            // picks the install prompt, and each branch first moves the page off the payment step,
            // by a script call or by going back in history.
            LogUtil.e("INIPAYMOBILE, ActivityNotFoundException INPUT >> $url")
            LogUtil.e("INIPAYMOBILE, uri.getScheme()-" + intent!!.dataString!!)
            // Tested against the raw URL, while the card branches below test the data string of
            // the parsed intent.
            if (url.startsWith("ispmobile://")) {
                view.loadUrl("javascript:close_card();")
                val dialog = CreateDialog(Constants.DIALOG_ISP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("hdcardappcardansimclick://")) {
                DIALOG_CARDNM = "HYUNDAE"
                LogUtil.e("INIPAYMOBILE, 현대앱카드설치")
                view.goBack()
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("shinhan-sr-ansimclick://")) {
                DIALOG_CARDNM = "SHINHAN"
                LogUtil.e("INIPAYMOBILE, 신한카드앱설치 ")
                view.goBack()
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("mpocket.online.ansimclick://")) {
                DIALOG_CARDNM = "SAMSUNG"
                LogUtil.e("INIPAYMOBILE, 삼성카드앱설치 ")
                view.goBack()
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("lottesmartpay://")) {
                DIALOG_CARDNM = "LOTTE"
                LogUtil.e("INIPAYMOBILE, 롯데카드앱설치 ")
                view.loadUrl("javascript:close_card();")
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("kb-acp://")) {
                DIALOG_CARDNM = "KB"
                LogUtil.e("INIPAYMOBILE, KB카드앱설치 ")
                // Moves two history entries back, where the other card branches use a single
                // goBack or a script call.
                view.goBackOrForward(-2)
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            } else if (intent.dataString!!.startsWith("hanaansim://")) {
                DIALOG_CARDNM = "HANASK"
                LogUtil.e("INIPAYMOBILE, 하나카드앱설치 ")
                view.loadUrl("javascript:close_card();")
                val dialog = CreateDialog(Constants.DIALOG_CARDAPP)
                dialog!!.show()
                return false
            }

            // Prefixes not matched above reach this point; an intent: URL is sent to the market
            // page of the package it names.
            if (url.startsWith("intent:")) {
                //APP으로 등록되지 않은 url을 인입하면 구글마켓에서 검색하도록 하기 위한 예외처리

                LogUtil.d(
                    "<INIPAYMOBILE>", "Custom URL (intent://) "
                            + "로 인입될시 마켓으로 이동되는 예외 처리: "
                )

                try {
                    val excepIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    val packageName = excepIntent.getPackage()
                    //getPackage() : 인입된 URL중에서 package값을 리턴
                    //package값으로 구글 마켓에서 검색하도록 구현함
                    LogUtil.d("<INIPAYMOBILE>", "excepIntent getPackage : " + packageName!!)
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=$packageName")
                    activity.startActivity(intent)
                } catch (e1: Exception) {
                    // A bad intent:// address, one that names no package, or no market app
                    LogUtil.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : $e1")
                }

            }
        } catch (e: Exception) {
            // Other failures are only logged, and the method still returns true, so the URL is not
            // loaded.
            LogUtil.e("shouldOverrideUrlLoading : $e")
        }

        return true
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Shows the description as a toast, then lets the base class handle the error.
        Toast.makeText(activity, "오류 : $description", Toast.LENGTH_SHORT).show()
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The base class cancels the request, so the page does not load after this toast.
        Toast.makeText(activity, "인증서 오류 : $error", Toast.LENGTH_SHORT).show()
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * Checks the hub URL for reachability, sends the notice URL to the app-name home page, and
     * passes any other URL to the start callback.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        LogUtil.i("onPageStarted() url : $url")
        try {
            if (url == Constants.URL_HOME_APP_HUB) {

                // Network I/O cannot run on the main thread, so a worker thread probes the URL,
                // and any non-200 status posts a load of the app-name home URL.
                val h = Thread {
                    try {
                        val u = URL(url)
                        val conn = u.openConnection() as HttpURLConnection

                        // Three-second connect and read limits; a timeout is caught and only
                        // logged, so no fallback load follows.
                        conn.readTimeout = 3000
                        conn.connectTimeout = 3000
                        val responseCode = conn.responseCode


                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            handler.post(Runnable { wvContent.loadUrl(Constants.URL_HOME_APPNAME) })
                        }

                    } catch (e: Exception) {
                        LogUtil.e("onPageStartThread error : $e")
                    }
                }

                h.join()

                h.start()
            } else if (url == Constants.URL_NOTICE) {
                // Starts a new load from inside the start event; the base call below still runs
                // afterwards.
                view.loadUrl(Constants.URL_HOME_APPNAME)
            } else {
                // A malformed URL throws URISyntaxException, which the catch below logs, so the
                // callback is skipped.
                val uri = URI(url)

                if (onPageStartedCallback != null) {
                    onPageStartedCallback!!.checkTabMenu(uri)
                }
            }
        } catch (e: Exception) {
            LogUtil.e("onPageStarted error : $e")
        }

        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        LogUtil.i("onPageFinished() url : $url")
        try {
            val uri = URI(url)
            if (onPageFinishedCallback != null) {
                onPageFinishedCallback!!.checkTabMenu(uri)
            }
        } catch (e: Exception) {
            LogUtil.e("onPageFineshied error : $e")
        }

        /*버전에 따라 쿠키 동기화 방식이 다름*/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, cookies are synced through CookieSyncManager; from Lollipop on,
            // CookieManager.flush persists them.
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
        /*쿠키 얻어오기*/
        val cookieStr = CookieManager.getInstance().getCookie(url)
        // Logs only whether a cookie exists, never its value.
        LogUtil.d("cookieStr : " + (cookieStr != null))
        SetCookie(cookieStr)
    }

    /**
     * Turns the cookie header into Properties by putting each pair on its own line. For a=1;
     * ServiceCookies=x the lines are a=1 and " ServiceCookies=x", and Properties.load skips the
     * leading space. Login runs only while the shared flag is false and logout only while it is
     * true, so repeated page loads repeat neither.
     */
    private fun SetCookie(cookieStr: String?) {
        try {
            if (cookieStr == null)
                return
            val ckArray = cookieStr.replace(";", "\n")
            val props = Properties()

            props.load(ByteArrayInputStream(ckArray.toByteArray()))

            LogUtil.v(Constants.LOGTAG, "SetCookie  CommonLogic.loginFlag:" + CommonLogic.loginFlag)
            if (props.containsKey("ServiceCookies")) {
                if (!CommonLogic.loginFlag) {
                    cLogic.Login(props, activity.findViewById(R.id.fl_mainContainer))
                }
            } else {
                if (CommonLogic.loginFlag) {
                    cLogic.Logout()
                }
            }
        } catch (e: Exception) {
            LogUtil.e("SetCookie error : $e")
        }

    }

    /**
     * Returns null for DIALOG_PROGRESS_MESSAGE and for unknown codes, so callers that use !! must
     * pass a code that builds a dialog.
     */
    private fun CreateDialog(whatDialog: Int): Dialog? {
        if (whatDialog == Constants.DIALOG_PROGRESS_WEBVIEW) {
            // 웹뷰 호출 로딩
            val dialog = ProgressDialog(activity)

            dialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.")
            dialog.isIndeterminate = true
            dialog.setCancelable(true)

            return dialog
        } else if (whatDialog == Constants.DIALOG_PROGRESS_MESSAGE) {

        } else if (whatDialog == Constants.DIALOG_ISP) {// 모바일 ISP 설치여부 확인 화면
            // Built on each call and also kept in alertIsp; its install button loads the download
            // page into wvContent, not into the view that raised the error.
            alertIsp = AlertDialog.Builder(
                ContextThemeWrapper(
                    activity,
                    R.style.AlertDialogStyle
                )
            )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton(
                    "설치"
                ) { di, i -> wvContent.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp") }
                .setNegativeButton(
                    "취소"
                ) { di, i ->
                    Toast.makeText(activity, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show()

                }
                .create()

            return alertIsp
        } else if (whatDialog == Constants.DIALOG_CARDAPP) {
            // Each read of the property builds a new dialog for the current DIALOG_CARDNM.
            return cardInstallAlertDialog
        }

        return null
    }
}
