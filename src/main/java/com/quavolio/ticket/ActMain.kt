/*
 * Runs the app's main screen: one WebView showing the booking site, framed by a native tab bar, a
 * genre drop-down popup and a sub-WebView area that Yes24CromeClient opens and closes. onCreate
 * wires things in a set order: display size, views and click listeners, the WebView clients with
 * page-started and page-finished callbacks that show or hide tab buttons, the WebView settings,
 * then the first page load, notification channel, push handling and the remote-config update
 * check. The bIsInSale flag set by the page-started callback is shared with the fling handler, so
 * the tab bar stays hidden on sale and seat pages. onResume reads a call type from the intent,
 * loads the matching page and then resets it. onActivityResult returns file-chooser picks to the
 * chrome client and turns family-login results into a cookie sync and reload.
 */
package com.quavolio.ticket

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quavolio.appstore.familylogin.FamilyLogin
import com.quavolio.appstore.familylogin.FamilyUser
import com.quavolio.common.AlertBuilder
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.FamilyLoginManager
import com.quavolio.common.LogUtil
import com.quavolio.common.OnPageFinishedCallback
import com.quavolio.common.OnPageStartedCallback
import com.quavolio.common.PermissionManager
import com.quavolio.common.SoftKeyboardDetectorView
import com.quavolio.common.TraceUtil
import com.quavolio.common.Util
import com.quavolio.common.Utils
import com.quavolio.common.Yes24Activity
import com.quavolio.common.Yes24CromeClient
import com.quavolio.common.Yes24WebviewClient

import org.json.JSONObject

import java.io.File
import java.lang.reflect.Method
import java.net.URI
import java.net.URLEncoder

/**
 * Acts as the single click listener for the tab buttons, the genre items and the sub-view close
 * button. It also receives the intro permission dialog result and the PermissionManager result.
 */
class ActMain : Yes24Activity(), View.OnClickListener,
    DialogPermissionReq.IDialogPermissionReqResultListener,
    PermissionManager.IPermissionManagerListener {
    // 예매 진행 화면 여부 (탭 메뉴 숨김)
    internal var bIsInSale = false
    /**
     * Assigned only in onCreate's non-rooted branch. It serves the version check, the Crema tab
     * check and the permission-shown preference.
     */
    private lateinit var cLogic: CommonLogic
    /**
     * Created on the first intro-status call and reused afterwards, so repeated calls never stack
     * a second dialog.
     */
    private var dialogPermissionReq: DialogPermissionReq? = null
    /**
     * Limits the FingerPush permission check in notifyIntroBoardStatus to one run per activity
     * instance. onDialogPermissionReqResult starts the check without touching this flag.
     */
    private var isCheckForFINGERPUSHStart = false
    private lateinit var ivGenre: ImageView
    internal lateinit var ivTabBack: ImageView
    internal lateinit var ivTabNext: ImageView
    internal lateinit var ivTabRefresh: ImageView
    internal lateinit var ivTabTop: ImageView
    lateinit var llSubWebViewBase: RelativeLayout
    lateinit var llSubWebViewContainer: LinearLayout
    protected lateinit var llTabMenu: LinearLayout
    private lateinit var mChromeClient: Yes24CromeClient
    /**
     * Set only when onCreate takes the isCremaTab branch. Auto-login and the result handlers check
     * it for null; the cookie-sync branch reaches it only when isCremaTab is true.
     */
    private var mFamilyLoginManager: FamilyLoginManager? = null
    /**
     * Created in onCreate on the main thread. checkPush uses it to delay loading a push link.
     */
    lateinit var mHandler: Handler
    @Transient
    protected lateinit var mWebviewClient: Yes24WebviewClient
    private lateinit var metrics: DisplayMetrics
    /**
     * Genre drop-down built in onCreate at the measured size of view_navi_sub. It is dismissed on
     * every page start and on an upward fling, and showGenre toggles it.
     */
    internal var popupWindow: PopupWindow? = null
    private var rlMain: RelativeLayout? = null
    lateinit var wvContent: WebView
    @Transient
    internal var startedCallback: OnPageStartedCallback = object : OnPageStartedCallback {
        override fun checkTabMenu(uri: URI) {
            // Host and path are compared exactly here. Only the main host's root or /Main.aspx
            // counts as home, where back and next are hidden; a path of /main.aspx would not
            // match.
            if (uri.getHost() == "mobile.booking.example" && (uri.getPath() == "/Main.aspx" || uri.getPath() == "/")) {
                ivTabBack.setVisibility(View.GONE)
                ivTabNext.setVisibility(View.GONE)
            } else {
                ivTabBack.setVisibility(View.VISIBLE)
                ivTabNext.setVisibility(View.VISIBLE)
            }

            // Sale and seat-information paths are compared case-insensitively on any host. Leaving
            // these pages only clears bIsInSale; the tab bar comes back through the fling handler
            // or the keyboard-hidden handler.
            if (uri.getPath().equals("/Perf/Sale/PerfSaleProcess.aspx", ignoreCase = true) || uri.getPath()
                    .equals("/MyPage/MySeatInformation.aspx", ignoreCase = true)
            ) {
                bIsInSale = true
                llTabMenu.setVisibility(View.GONE)
                ivTabTop.setVisibility(View.GONE)
            } else {
                bIsInSale = false
            }
            // Refresh is offered only on the performance detail page; every other path hides it.
            if (uri.getPath()
                    .equals("/Perf/Detail/PerfInfo.aspx", ignoreCase = true)
            ) {
                ivTabRefresh.setVisibility(View.VISIBLE)
            } else {
                ivTabRefresh.setVisibility(View.GONE)
            }
            // Relies on onCreate having built the popup before any page can start.
            popupWindow!!.dismiss()
        }
    }
    @Transient
    internal var onPageFinishedCallback: OnPageFinishedCallback = object : OnPageFinishedCallback {
        override fun checkTabMenu(uri: URI) {
            // Clearing history on the home page means back from home has nothing to return to.
            // onBackPressed then reaches its exit dialog instead of earlier pages.
            if (uri.getHost() == "mobile.booking.example" && (uri.getPath() == "/Main.aspx" || uri.getPath() == "/")) {
                wvContent.clearHistory()
            }
            // Runs after the clearHistory above, so on home the back button comes out disabled.
            ivTabBack.setEnabled(wvContent.canGoBack())
            ivTabNext.setEnabled(wvContent.canGoForward())
        }
    }

    /**
     * Fetches and activates Firebase Remote Config and reads a version-info string under a key
     * chosen by API level. Utils.isForceUpdate compares that string with the installed version
     * from TraceUtil. Each async step only logs and stops when it fails. Errors while reading or
     * evaluating the string go to Crashlytics together with the raw string instead of propagating.
     */
    private fun forceUpdate() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        mFirebaseRemoteConfig.fetch()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    mFirebaseRemoteConfig.activate()
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // Declared outside the try so the catch block can log whatever
                                // string was read before the failure.
                                var responseUpdateVersionInfo: String = ""
                                try {
                                    responseUpdateVersionInfo =
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            LogUtil.d(
                                                getString(R.string.app_name) + " : Android 8.0 미만"
                                            )
                                            mFirebaseRemoteConfig.getString(
                                                getString(R.string.firebaseRemoteConfigKey)
                                            )
                                        } else {
                                            LogUtil.d(
                                                getString(R.string.app_name) + " : Android 8.0 이상"
                                            )
                                            mFirebaseRemoteConfig.getString(
                                                getString(R.string.firebaseRemoteConfigKey_over_8)
                                            )
                                        }
                                    val resMap: Utils.ForceUpdateCheckResult =
                                        Utils.isForceUpdate(
                                            responseUpdateVersionInfo,
                                            TraceUtil.getApplicationVersion()
                                        )
                                    LogUtil.w(
                                        responseUpdateVersionInfo + ", " + TraceUtil.getApplicationVersion()
                                    )
                                    // A result of 1 shows a dialog whose confirm opens the store
                                    // through Utils.goMarket and passes null as the second
                                    // handler. A result of 2 adds a second handler that only logs.
                                    // Any other value lets startup continue untouched.
                                    when (resMap.isForceUpdateCheck()) {
                                        1 -> {
                                            LogUtil.v("[강제 update] 강제 Alert show.....")
                                            AlertBuilder.showConfirmDialog(
                                                this@ActMain,
                                                resMap.getMsg(),
                                                {
                                                    Utils.goMarket(
                                                        this@ActMain,
                                                        true
                                                    )
                                                },
                                                null
                                            )
                                        }
                                        2 -> {
                                            LogUtil.v("[강제 update] 선택 Alert show.....")
                                            AlertBuilder.showConfirmDialog(
                                                this@ActMain,
                                                resMap.getMsg(),
                                                {
                                                    Utils.goMarket(
                                                        this@ActMain,
                                                        true
                                                    )
                                                },
                                                {
                                                    LogUtil.d("[강제 update] 선택 Alert 취소 누름.")
                                                }
                                            )
                                        }
                                        else -> {
                                            LogUtil.v("[강제 update] 정상 진행 합시다......")
                                        }
                                    }
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance()
                                        .log(
                                            "updateCheck Error : responseVersionInfo = "
                                                    + responseUpdateVersionInfo
                                                    + " error "
                                                    + e
                                        )
                                    FirebaseCrashlytics.getInstance()
                                        .recordException(IllegalStateException())
                                }
                            } else {
                                LogUtil.v("[강제 update] 활성화 실패")
                            }
                        }
                } else {
                    LogUtil.v("[강제 update] else")
                }
            }
    }

    /**
     * Reports the opened push to FingerPush with the tag, mode and label from the launch intent;
     * both callbacks only log. The link is loaded only when it is non-empty and passes isWebUrl,
     * so other schemes and hosts are ignored.
     */
    private fun checkPush(msgTag: String, mode: String, label: String, weblink: String) {
        FingerPushManager.getInstance(this@ActMain).checkPush(
            msgTag,
            mode,
            label,
            object : NetworkUtility.ObjectListener {
                override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                    LogUtil.e("FingerPush", "FingerPush checkPush onComplete code : $code || message : $message")
                }

                override fun onError(code: String?, message: String?) {
                    LogUtil.e("FingerPush", "FingerPush checkPush onError code : $code || message : $message")
                }
            })
        if (weblink != "" && isWebUrl(weblink)) {
            // Posted on mHandler, so the load runs on the main thread 2000 ms later, after
            // onCreate has returned and the first page load was requested.
            mHandler.postDelayed(Runnable { wvContent.loadUrl(weblink) }, 2000)
        }
    }

    private fun isWebUrl(url: String): Boolean {
        // Uri.parse gives a null scheme for a relative string such as "null", so that string
        // returns false here.
        val scheme: String = Uri.parse(url).getScheme() ?: return false
        // Only the site's own pages load: an address of any other host is passed over
        val host: String = Uri.parse(url).getHost()?.lowercase() ?: return false
        // Only http or https passes. A subdomain of the shop host passes through endsWith with the
        // leading dot. A host that merely ends in the same name without the dot fails, as does any
        // non-web scheme.
        return (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true))
                && (host == "shop.example" || host.endsWith(".shop.example") || host == "mobile.booking.example")
    }

    /**
     * Replaces the stored intent so the following onResume reads the new call type and push link
     * instead of the old ones.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.iOnCreate()
        setContentView(R.layout.act_main)
        // On a rooted device only this non-cancelable dialog runs, and OK finishes the activity.
        // None of the lateinit fields below are assigned on that path.
        if (Util.checkIsRooting()) {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogStyle))
            builder.setMessage(R.string.rooting_alert_msg)
                .setPositiveButton(R.string.dialog_button_ok) { dialog, which -> finish() }
                .setCancelable(false).show()
        } else {
            mHandler = Handler()
            // Constants.init receives the is_dev resource flag before any Constants URL is read
            // further down.
            Constants.init(resources.getBoolean(R.bool.is_dev))
            metrics = DisplayMetrics()
            // The metrics are kept for their density, which showGenre uses to place the popup.
            windowManager.defaultDisplay.getMetrics(metrics)
            val display: Display = getWindowManager().getDefaultDisplay()
            val size = Point()
            display.getSize(size)
            // The display's pixel size is stored in the companion object, so it can be read
            // without an ActMain instance.
            screenWidth = size.x
            screenHeight = size.y
            cLogic = CommonLogic(this@ActMain)
            // isCremaTab decides below whether the hub page loads directly or family login runs
            // instead.
            Constants.isCremaTab = cLogic.isCremaTabCheck
            wvContent = findViewById(R.id.wv_content)
            llTabMenu = findViewById(R.id.ll_tab_menu)
            llSubWebViewBase = findViewById(R.id.ll_subWebViewBase)
            llSubWebViewContainer = findViewById(R.id.ll_subWebViewContainer)
            ivGenre = findViewById(R.id.iv_tab_genre)
            ivTabBack = findViewById(R.id.iv_tab_back)
            ivTabNext = findViewById(R.id.iv_tab_next)
            ivTabTop = findViewById(R.id.iv_tab_top)
            rlMain = findViewById(R.id.rl_main)
            ivTabRefresh = findViewById(R.id.iv_tab_refresh)
            findViewById<View>(R.id.iv_tab_home).setOnClickListener(this)
            ivGenre.setOnClickListener(this)
            ivTabBack.setOnClickListener(this)
            ivTabNext.setOnClickListener(this)
            findViewById<View>(R.id.iv_tab_search).setOnClickListener(this)
            findViewById<View>(R.id.iv_tab_setting).setOnClickListener(this)
            ivTabTop.setOnClickListener(this)
            ivTabRefresh.setOnClickListener(this)

            // Set Genres PopupWindow
            val genresView: View = View.inflate(this, R.layout.view_navi_sub, null)
            genresView.findViewById<View>(R.id.tv_navi_sub_concert).setOnClickListener(this)
            genresView.findViewById<View>(R.id.tv_navi_sub_musical).setOnClickListener(this)
            genresView.findViewById<View>(R.id.tv_navi_sub_act).setOnClickListener(this)
            genresView.findViewById<View>(R.id.tv_navi_sub_classic).setOnClickListener(this)
            genresView.findViewById<View>(R.id.tv_navi_sub_exhibition).setOnClickListener(this)
            genresView.findViewById<View>(R.id.tv_navi_sub_family).setOnClickListener(this)
            findViewById<ImageButton>(R.id.btn_title_prev).setOnClickListener(this)
            // Measuring with UNSPECIFIED gives the content's natural size, which becomes the
            // popup's fixed width and height.
            genresView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            popupWindow = PopupWindow(
                genresView,
                genresView.measuredWidth,
                genresView.measuredHeight
            )
            popupWindow!!.setAnimationStyle(-1)
            mChromeClient = Yes24CromeClient(this@ActMain)
            mWebviewClient = Yes24WebviewClient(this@ActMain)
            // Both callbacks are registered before any loadUrl call on wvContent further down.
            mWebviewClient.setOnPageStartedCallback(startedCallback)
            mWebviewClient.setOnPageFinishedCallback(onPageFinishedCallback)
            val subWebViewContainerParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(screenWidth * 2, screenHeight)
            subWebViewContainerParams.setMargins(
                (screenWidth.toDouble() * -0.4).toInt(),
                0,
                0,
                0
            )
            // Cookies are accepted before the first load. On Lollipop and later, third-party
            // cookies are also accepted for wvContent.
            CookieManager.getInstance().setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(wvContent, true)
            }
            // A full-size overlay view reports when the soft keyboard appears and disappears.
            // While typing the tab bar goes INVISIBLE and keeps its space. It turns VISIBLE again
            // on hide whatever bIsInSale holds.
            val softKeyboardDetectorView = SoftKeyboardDetectorView(this@ActMain)
            addContentView(
                softKeyboardDetectorView,
                FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
            softKeyboardDetectorView.setOnShownKeyboard(object : SoftKeyboardDetectorView.OnShownKeyboardListner {
                override fun onShowSoftKeyboard() {
                    llTabMenu.setVisibility(View.INVISIBLE)
                }
            })
            softKeyboardDetectorView.setOnHiddenKeyboard(object : SoftKeyboardDetectorView.OnHiddenKeyboardListner {
                override fun onHiddenSoftKeyboard() {
                    llTabMenu.setVisibility(View.VISIBLE)
                }
            })

            val mWebSettings: WebSettings = wvContent.getSettings()
            mWebSettings.setJavaScriptEnabled(true) // 자바스크립트 사용 , 일단 무조건 필요할것같음.
            mWebSettings.setSupportMultipleWindows(true) // 멀티 윈도우 사용 여부
            mWebSettings.setDomStorageEnabled(true) // DOM 기능? 사용? > webstorage 사용 여부? >localStorage , db 가 작동되비 위해 필요
            mWebSettings.setSupportZoom(true) //  줌기능 적용 여부
            mWebSettings.setBuiltInZoomControls(true) // 줌기능 사용시 버튼을 표시 여부 ( false면 손가락으로 줌인 줌아웃)
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true) // 웹페이지에서 자바스크립트에서 window.open() 같은 함수 호출 시 새로운 윈도우 사용여부
            mWebSettings.setUseWideViewPort(true)
            mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND)
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
            mWebSettings.setTextZoom(100) //기본값 100
            // Appends a fixed token to the default user agent string and keeps the rest of the
            // default.
            var sysUA: String = mWebSettings.getUserAgentString()
            sysUA += " YES24TICKETAOS"
            mWebSettings.setUserAgentString(sysUA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, HTTP subresources are never loaded inside HTTPS pages.
                mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            }
            mWebSettings.setDisplayZoomControls(false)

            // 하드웨어 가속 사용
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

            wvContent.setWebViewClient(mWebviewClient)
            wvContent.setWebChromeClient(mChromeClient)
            // Touches pass through a GestureDetector only to watch for flings. Every callback of
            // this listener returns false, so onTouch reports the events unhandled and the WebView
            // still scrolls and taps normally.
            wvContent.setOnTouchListener(object : View.OnTouchListener {  // 터치 리스너
                internal var gestureDetector: GestureDetector = GestureDetector(this@ActMain,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onFling(
                            e1: MotionEvent?,
                            e2: MotionEvent,
                            velocityX: Float,
                            velocityY: Float
                        ): Boolean {
                            // On sale pages a fling only keeps the tab bar and top button hidden
                            // and never shows them.
                            if (bIsInSale) {
                                llTabMenu.setVisibility(View.GONE)
                                ivTabTop.setVisibility(View.GONE)


                                // 공연,멀티 플로우에서 탭바를 항상 숨김
                            } else {
                                ivTabTop.setVisibility(View.VISIBLE)

                                // 플링 판단 여기서 함.
                                if (velocityY < 0) {
                                    llTabMenu.setVisibility(View.GONE)
                                    popupWindow!!.dismiss()
                                } else {
                                    llTabMenu.setVisibility(View.VISIBLE)
                                }
                            }

                            return false
                        }
                    })

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return gestureDetector.onTouchEvent(event)
                }
            })

            // cLogic.checkVersion runs off the main thread. The dialog is posted back with
            // runOnUiThread, and OK opens the market: details link for this package.
            Thread {
                if (cLogic.checkVersion()) {
                    runOnUiThread {
                        AlertDialog.Builder(
                            ContextThemeWrapper(
                                this@ActMain,
                                R.style.AlertDialogStyle
                            )
                        )
                            .setTitle(R.string.title_alertdialog)
                            .setMessage(R.string.msg_app_update)
                            .setPositiveButton(R.string.dialog_button_ok,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        val intent: Intent = Intent(Intent.ACTION_VIEW)
                                        intent.setData(Uri.parse("market://details?id=" + getPackageName()))
                                        startActivity(intent)
                                    }
                                })
                            .setNegativeButton(R.string.dialog_button_cancel, null)
                            .show()
                    }
                }
            }.start()
            // getMCon comes from Yes24Activity. Registering here lets iPermissionManagerResult
            // receive PermissionManager outcomes.
            PermissionManager.getInstance(getMCon()!!).setPermissionManagerListener(this)
            // Without a Crema tab, the hub page loads with the installed versionName appended as
            // APP_V, then the permission intro runs. With one, family login registers and
            // auto-logs in, and the hub reload happens in familyLoginManage's cookie-sync branch,
            // which onActivityResult reaches.
            if (!Constants.isCremaTab) {
                val packageInfo: PackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
                wvContent.loadUrl(Constants.URL_HOME_APP_HUB + "&APP_V=" + packageInfo.versionName)
                notifyIntroBoardStatus(DialogPermissionReq.DIALOG_PERMISSION_CHECK_SHOW)
            } else {
                familyLoginManage(FamilyLoginManager.FAMILY_LOGIN_REGIST)
                familyLoginManage(FamilyLoginManager.CREMA_TAB_AUTO_LOGIN)
            }
            // On Android 8.0 and later a notification channel named after the app is created.
            // Creating an existing channel id again does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel: NotificationChannel = NotificationChannel(
                    "0", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                mChannel.setDescription(getString(R.string.app_name))
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(mChannel)
            }
            // Only a launch carrying msgTag goes to checkPush. A missing mode, label or weblink
            // extra becomes the text "null" through toString. For weblink, "null" then fails
            // isWebUrl and nothing is loaded.
            if (getIntent().hasExtra("msgTag")) {
                val msgTag: String? = getIntent().getStringExtra("msgTag")
                val mode: String? = getIntent().getStringExtra("mode")
                val label: String? = getIntent().getStringExtra("label")
                val weblink: String? = getIntent().getStringExtra("weblink")
                checkPush(msgTag.toString(), mode.toString(), label.toString(), weblink.toString())
            }

            // The update check runs last, after the first page load has already been requested.
            forceUpdate()
        }
    }

    /**
     * The CookieSyncManager instance is created before super so that getInstance in onPause and
     * onResume finds it on pre-Lollipop devices.
     */
    override fun onStart() {
        CookieSyncManager.createInstance(this@ActMain)
        super.onStart()
    }

    /**
     * Pauses the WebView's timers and page, then persists cookies: stopSync before Lollipop, flush
     * after it. This keeps the login session on disk while the app is in the background.
     */
    override fun onPause() {
        toggleWebview(true)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync()
        } else {
            CookieManager.getInstance().flush()
        }
        try {
            Class.forName("android.webkit.WebView")
                .getMethod("onPause").invoke(wvContent)
        } catch (e: Exception) {
            LogUtil.e(e.toString())
        }
        super.onPause()
    }

    /**
     * Resumes the WebView, then acts once on the call type stored in the current intent, which
     * onNewIntent may have replaced.
     */
    override fun onResume() {
        toggleWebview(false)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync()
        }
        val intent: Intent = getIntent()
        val actMainCallType: Int = intent.getIntExtra(
            Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE,
            Constants.ACT_MAIN_NONE
        )
        if (actMainCallType == Constants.ACT_MAIN_HOME) {
            // A HOME call type returns to the main page. A PUSH call type sends the push link
            // through the hub page as ReturnUrl. A LOGIN call type opens the login page with home
            // as its return target.
            wvContent.loadUrl(Constants.URL_HOME_APPNAME)
        } else if (actMainCallType == Constants.ACT_MAIN_PUSH) {
            val appLink: String? = getIntent().getStringExtra(Constants.EXTRA_KEY_WEBVIEW_URL)
            LogUtil.i(Constants.LOGTAG, "msg.appLink" + appLink)
            // Both an empty extra and the literal text "null" count as no link; either one shows a
            // toast instead of loading.
            if (TextUtils.isEmpty(appLink) || "null" == appLink) {
                Toast.makeText(this, R.string.push_applink_empty, Toast.LENGTH_SHORT).show()
            } else {
                try {
                    val packageInfo: PackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
                    var changedUrl: String =
                        Constants.URL_HOME_APP_HUB + "&APP_V=" + packageInfo.versionName
                    // The link is URL-encoded so its own query cannot split the hub URL. Example:
                    // a/b?c=1 is appended as ReturnUrl=a%2Fb%3Fc%3D1.
                    changedUrl += ("&ReturnUrl=" + URLEncoder.encode(appLink, "utf-8"))
                    LogUtil.i(Constants.LOGTAG, "return url = " + changedUrl)
                    wvContent.loadUrl(changedUrl)
                } catch (e1: Exception) {
                    LogUtil.e(Constants.LOGTAG, "url encodoing error")
                }
            }
        } else if (actMainCallType == Constants.ACT_MAIN_LOGIN) {
            wvContent.loadUrl(Constants.URL_LOGIN + "?ReturnURL=" + Constants.URL_HOME_APPNAME)
        }
        // Resetting the call type to NONE makes later resumes, such as returning from ActSetting,
        // leave the current page alone.
        intent.putExtra(Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE, Constants.ACT_MAIN_NONE)
        super.onResume()
    }

    /**
     * pauseTimers and resumeTimers act on every WebView in the process, not only wvContent.
     * onPause and onResume are then invoked by reflection, and any exception is only logged.
     */
    private fun toggleWebview(paused: Boolean) {
        try {
            if (paused) {
                wvContent.pauseTimers()
            } else {
                wvContent.resumeTimers()
            }
            val cls: Class<*> = Class.forName("android.webkit.WebView")
            val method: Method = cls.getMethod(if (paused) "onPause" else "onResume")
            method.invoke(wvContent)
        } catch (e: Exception) {
            LogUtil.e(Constants.LOGTAG, e.message.toString())
        }
    }

    /**
     * While the sub-WebView base is visible, back first walks the child view's history. It closes
     * the sub popup once that history is empty or no child exists. Otherwise back walks
     * wvContent's history and, at its start, asks before finishing the activity.
     */
    override fun onBackPressed() {
        val targetWebView: RelativeLayout? =
            findViewById(R.id.ll_subWebViewBase)
        when (targetWebView!!.getVisibility()) {
            View.VISIBLE -> {
                if (mChromeClient.childView != null) {
                    if (mChromeClient.childView!!.canGoBack()) {
                        mChromeClient.childView!!.goBack()
                    } else {
                        mChromeClient.closeSubPopupWebView()
                    }
                } else {
                    mChromeClient.closeSubPopupWebView()
                }
            }
            else -> {
                if (wvContent.canGoBack()) {
                    // Util.checkMdShop receives wvContent before goBack, as the tab bar's back
                    // button also does.
                    Util.checkMdShop(wvContent)
                    wvContent.goBack()
                } else {
                    val alert: AlertDialog.Builder =
                        AlertDialog.Builder(
                            ContextThemeWrapper(
                                this,
                                R.style.AlertDialogStyle
                            )
                        )
                    alert.setTitle(R.string.title_alertdialog).setMessage(R.string.msg_app_close)
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .setPositiveButton(R.string.dialog_button_ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    finish()
                                }
                            }).show()
                }
            }
        }
    }

    /**
     * Only DIALOG_PERMISSION_CHECK_SHOW is handled. A missing or blank preference shows the
     * permission intro dialog. Otherwise the FingerPush permission check starts, at most once per
     * instance.
     */
    fun notifyIntroBoardStatus(status: Int) {
        if (status == DialogPermissionReq.DIALOG_PERMISSION_CHECK_SHOW) {
            val isAlreadyShown: String? =
                cLogic.GetPreferenceStringValue(Constants.PREF_KEY_PERMISSION_REQ_SHOW)
            // Spaces are removed before the blank test. Example: on first launch the preference is
            // null and the dialog shows. After onDialogPermissionReqResult stores "Y", the else
            // branch runs instead.
            if (isAlreadyShown == null || isAlreadyShown.replace(" ", "") == "") {
                if (dialogPermissionReq == null) {
                    dialogPermissionReq = DialogPermissionReq(this)
                }
                dialogPermissionReq!!.setDialogPermissionReqResultListener(this)
                if (!dialogPermissionReq!!.isShowing()) {
                    dialogPermissionReq!!.dialogShow()
                }
            } else {
                if (!isCheckForFINGERPUSHStart) {
                    PermissionManager.getInstance(getMCon()!!)
                        .checkPermission(Constants.CHECK_PERMISSION_START_FOR_FINGERPUSH, true)
                    isCheckForFINGERPUSHStart = true
                }
            }
        }
    }

    /**
     * Whatever gubun holds, the intro is marked as shown and the FingerPush permission check
     * starts. The dialog is therefore skipped on later launches.
     */
    override fun onDialogPermissionReqResult(gubun: Int) {
        LogUtil.d("onDialogPermissionReqResult gubun : $gubun")
        cLogic.SetPreference(Constants.PREF_KEY_PERMISSION_REQ_SHOW, "Y")
        PermissionManager.getInstance(getMCon()!!)
            .checkPermission(Constants.CHECK_PERMISSION_START_FOR_FINGERPUSH, true)
    }


    /**
     * Dispatches on the clicked view id. Tab buttons drive wvContent or open ActSetting, and each
     * genre item loads URL_GENRE with its genre code appended.
     */
    override fun onClick(v: View) {
        val id: Int = v.getId()
        if (id == R.id.iv_tab_home) {
            // 홈은 메인으로...
            wvContent.loadUrl(Constants.URL_HOME_APPNAME)
        } else if (id == R.id.iv_tab_genre) {
            showGenre()
        } else if (id == R.id.iv_tab_back) {
            // < 뒤로
            if (wvContent.canGoBack()) {
                Util.checkMdShop(wvContent)
                wvContent.goBack()
            }
        } else if (id == R.id.iv_tab_next) {
            // > 앞으로
            if (wvContent.canGoForward()) {
                wvContent.goForward()
            }
        } else if (id == R.id.iv_tab_search) {
            // 검색은 검색페이지로
            wvContent.loadUrl(Constants.URL_SEARCH)
        } else if (id == R.id.iv_tab_setting) {
            // 설정은 설정페이지로..
            val intent: Intent = Intent(this, ActSetting::class.java)
            startActivity(intent)
        } else if (id == R.id.iv_tab_top) {
            // ToP
            wvContent.scrollTo(0, 0)
            ivTabTop.setVisibility(View.GONE)
        } else if (id == R.id.iv_tab_refresh) {
            // reload
            wvContent.reload()
        } else if (id == R.id.tv_navi_sub_concert) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_CONTERT)
        } else if (id == R.id.tv_navi_sub_musical) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_MUSICAL)
        } else if (id == R.id.tv_navi_sub_act) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_ACT)
        } else if (id == R.id.tv_navi_sub_classic) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_CLASSIC)
        } else if (id == R.id.tv_navi_sub_exhibition) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_EXHIBITION)
        } else if (id == R.id.tv_navi_sub_family) {
            wvContent.loadUrl(Constants.URL_GENRE + Constants.GENRE_FAMILY)
        } else if (id == R.id.btn_title_prev) {
            // The title bar's previous button closes the sub popup WebView through the chrome
            // client.
            mChromeClient.closeSubPopupWebView()
        }
    }

    /**
     * Toggles the genre popup below ivGenre, shifted right by half the icon width minus 15 dp.
     * Example: a 120 px wide icon at density 2.0 gives x = 60 - 30 = 30 px.
     */
    private fun showGenre() {
        if (popupWindow != null) {
            if (popupWindow!!.isShowing()) {
                popupWindow!!.dismiss()
            } else {
                val x: Int =
                    ivGenre.getWidth() / 2 - (15 * metrics.density).toInt()
                popupWindow!!.showAsDropDown(ivGenre, x, 0)
            }
        }
    }

    /**
     * Routes results by request code: a page to load from a child activity, the pre-Lollipop and
     * the Lollipop-and-later file choosers, and family login and logout. super is called at the
     * end for every request code except the early return below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var returnValue: Uri?
        LogUtil.i(Constants.LOGTAG, "ActMain onActivityResult")
        LogUtil.i(
            Constants.LOGTAG,
            "requestcode = " + requestCode + "\n resultcode = " + resultCode
        )
        if (requestCode == Constants.RQC_CALL_PARENT_CLOSE) {
            var childResult: String? = null
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A child activity that closes with RESULT_OK may return a URL, and the main
                    // WebView loads it. A missing extra leaves the page as it is.
                    childResult = data.getStringExtra(Constants.EXTRA_KEY_CALL_PARENT_CLOSE)
                }
                LogUtil.v("qq", "RQC_CALL_PARENT_CLOSE Main data:$childResult")
                if (childResult != null) {
                    wvContent.loadUrl(childResult)
                }
            }
        } else if (requestCode == Constants.RQC_FILECHOOSER_RESULTCODE) {
            returnValue = null
            if (data != null && resultCode == RESULT_OK) {
                returnValue = data.getData()
            }
            // An OK result with no intent data is taken as a camera capture. The file at
            // mCameraFilePath is returned and announced to the media scanner, but only if it
            // exists.
            if (returnValue == null && data == null && resultCode == RESULT_OK) {
                val cameraFile: File = File(mChromeClient.mCameraFilePath!!)
                if (cameraFile.exists()) {
                    returnValue = Uri.fromFile(cameraFile)
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnValue))
                }
            }
            // The callback always receives a value, which is null when nothing was picked or the
            // file is missing, so the page's file input is answered either way.
            mChromeClient.mUploadMessage.onReceiveValue(returnValue)
            wvContent.requestFocus()
        } else if (requestCode == Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT) {
            var results: Array<Uri>? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // When no Lollipop-and-later chooser is pending, the result goes to super and the
                // method returns early.
                if (mChromeClient.mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data)
                    return
                }
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        if (mChromeClient.mCameraFilePath != null) {
                            // Without data the camera path is used. With data the gallery's data
                            // string is used. Any other outcome leaves results null, which the
                            // WebView treats as a cancelled pick.
                            results = arrayOf(Uri.parse(mChromeClient.mCameraFilePath))
                        }
                    } else { // if using gallery image, result return at here.
                        val dataString: String? = data.getDataString()
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
                mChromeClient.mFilePathCallback!!.onReceiveValue(results)
                // Clearing the callback means a later result with no pending chooser takes the
                // super path above.
                mChromeClient.mFilePathCallback = null
            }
        } else if (requestCode == FamilyLoginManager.REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                // A parsed FamilyUser is handed to the manager when one exists. Success or
                // failure, the cookie sync and hub reload follow.
                val familyUser: FamilyUser? = FamilyLogin.parseLoginIntent(data)
                if (familyUser != null) {
                    familyUser.getDeviceId()
                    familyUser.getCookies()
                    if (mFamilyLoginManager != null) {
                        mFamilyLoginManager!!.setFamilyUser(familyUser)
                    }
                }
            }
            familyLoginManage(FamilyLoginManager.CREMA_TAB_AUTO_LOGIN_COOKIE_SYNC)
        } else if (requestCode == FamilyLoginManager.REQUEST_CODE_LOGOUT) {
            var strLoginOut: String? = "fail....logout"
            // Only RESULT_OK clears the stored user. The toast shows the outcome text in either
            // case, followed by the same cookie sync and reload.
            if (resultCode == RESULT_OK) {
                strLoginOut = "logout"
                if (mFamilyLoginManager != null) {
                    mFamilyLoginManager!!.setFamilyUser(null)
                }
            }
            Toast.makeText(getMCon(), strLoginOut, Toast.LENGTH_SHORT).show()
            familyLoginManage(FamilyLoginManager.CREMA_TAB_AUTO_LOGIN_COOKIE_SYNC)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        familyLoginManage(FamilyLoginManager.FAMILY_LOGIN_UNREGIST)
    }

    /**
     * Dispatches on a FamilyLoginManager status code. REGIST creates the manager. Auto-login runs
     * it if it exists. Cookie sync rebuilds WebView cookies and reloads the hub. Logout asks the
     * manager to log out.
     */
    private fun familyLoginManage(status: Int) {
        if (status == FamilyLoginManager.FAMILY_LOGIN_REGIST) {
            mFamilyLoginManager = FamilyLoginManager(this)
        } else if (status == FamilyLoginManager.FAMILY_LOGIN_UNREGIST) {
        } else if (status == FamilyLoginManager.CREMA_TAB_AUTO_LOGIN) {
            if (mFamilyLoginManager != null) {
                mFamilyLoginManager!!.familyLoginLogin()
            }
        } else if (status == FamilyLoginManager.CREMA_TAB_AUTO_LOGIN_COOKIE_SYNC) {
            // On a Crema tab all WebView cookies are removed before the manager adds its own, then
            // written out. Without the removal, cookies of a previous account would stay next to
            // the new ones.
            if (Constants.isCremaTab) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookie()
                } else {
                    CookieManager.getInstance().removeAllCookies(null)
                }
                mFamilyLoginManager!!.addCookieManager()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync()
                } else {
                    CookieManager.getInstance().flush()
                }
            }
            // The hub page reloads with APP_V set to the installed versionName on every
            // cookie-sync call, whether or not the device is a Crema tab.
            val mainInfo: PackageInfo =
                getPackageManager().getPackageInfo(getPackageName(), 0)
            wvContent.loadUrl(
                Constants.URL_HOME_APP_HUB + "&APP_V=" + mainInfo.versionName
            )
        } else if (status == FamilyLoginManager.FAMILY_LOGOUT) {
            mFamilyLoginManager!!.familyLoginLogout()
        }
    }

    /**
     * Forwards the permission results to the PermissionManager singleton, which then reports to
     * iPermissionManagerResult.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        PermissionManager.getInstance(getMCon()!!)
            .onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun iPermissionManagerResult(gubun: Int) {}
    /**
     * Registers this device with FingerPush; both callbacks only log their code and message.
     */
    fun setDeviceByFingerPush() {
        LogUtil.i("FingerPush 1. 디바이스 등록.")
        FingerPushManager.getInstance(this).setDevice(object : NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                LogUtil.e("FingerPush", "FingerPush setDevice onComplete code : $code || message : $message")
            }

            override fun onError(code: String, message: String) {
                LogUtil.e("FingerPush", "FingerPush setDevice onError code : $code || message : $message")
            }
        })
    }

    /**
     * Display pixel width and height from onCreate. Both stay 0 until onCreate passes the rooting
     * check.
     */
    companion object {
        var screenWidth = 0
        var screenHeight = 0
    }
}
