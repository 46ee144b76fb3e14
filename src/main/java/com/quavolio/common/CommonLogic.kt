/*
 * Keeps the signed-in member's state in companion fields shared by every instance, and stores app
 * settings in a private SharedPreferences file named after the package. Login decodes a Base64
 * EUC-KR cookie string into member number, ID and age. It then does the push and server work on a
 * new thread and blocks until that thread ends. That work registers the identity and tags with
 * FingerPush, posts the marketing-consent dialog to the main looper and reports the installed
 * version through ApiCommon. Logout reverses the session fields and asks FingerPush to drop the
 * identity and all tags.
 */
package com.quavolio.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Base64
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.quavolio.common.api.ApiCommon
import com.quavolio.ticket.R
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Properties

/**
 * The Context passed in is used for preference access, package lookups, string resources,
 * permission checks and dialogs, so it must stay valid as long as the instance is used.
 */
class CommonLogic(
        internal var cContext: Context) {
    // preference(환경설정)
    internal var cSetting: SharedPreferences

    /**
     * Returns true only when a package named com.quavolio.appstore is installed. When it is
     * absent, getPackageInfo throws NameNotFoundException, which is logged, and the result stays
     * false.
     */
    val isCremaTabCheck: Boolean
        get() {
            val pm = cContext.packageManager
            var isAppChk = false

            try {
                pm.getPackageInfo("com.quavolio.appstore", 0)
                isAppChk = true
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtil.e(e.toString())
            }

            return isAppChk
        }

    /**
     * Calendar.MONTH is zero-based, so the +1 turns index 2 into "3월". Each part carries its
     * Korean unit suffix and the parts are joined with spaces.
     */
    val currentDate: String
        get() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR).toString() + "년"
            val month = (calendar.get(Calendar.MONTH) + 1).toString() + "월"
            val day = calendar.get(Calendar.DAY_OF_MONTH).toString() + "일"
            return "$year $month $day"
        }

    init {
        // The preference file is named after the package.
        cSetting = cContext.getSharedPreferences(cContext.packageName, Context.MODE_PRIVATE)
    }

    /**
     * loginFlag is set before any decoding, so it stays true even if a later step throws. The
     * cookie must have at least two fields, because index 0 becomes memNo and index 1 becomes
     * memID. For example, "123`abc" gives memNo "123", memID "abc" and age 0.
     */
    fun Login(properties: Properties, flMainContainer: FrameLayout) { // ServiceCookies
        loginFlag = true

        var stringCookie: String? = null
        try {
            stringCookie = String(Base64.decode(properties.getProperty("ServiceCookies"), Base64.DEFAULT), Charset.forName("EUC-KR"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // 쿠키 값은 '`' 로 구분됨
        val arrCookie = stringCookie!!.split("`".toRegex(), limit = 0).dropLastWhile { it.isEmpty() }.toTypedArray()

        // 회원번호
        memNo = arrCookie[0]

        // 연령
        // An empty or missing age field (trailing empty fields are dropped above) counts as 0
        age = arrCookie.getOrNull(8)?.toIntOrNull() ?: 0

        memID = arrCookie[1]
        // AppPushInfoV2 is optional and is decoded as EUC-KR on the calling thread. When the key
        // is absent, decodedValue stays null and no tags are sent.
        var decodedValue: CharBuffer? = null
        if (properties.containsKey("AppPushInfoV2")) {
            decodedValue = Charset.forName("euc-kr")
                    .decode(ByteBuffer.wrap(Base64.decode(properties.getProperty("AppPushInfoV2"), Base64.DEFAULT)))
        }

        // The caller is blocked by join until the worker finishes, including the network call in
        // SetAppInstallation. When Login runs on the main thread, the dialog posted below cannot
        // run until Login has returned.
        try {
            val t = Thread {
                try {
                    // An empty member ID skips identity registration, but tags and the install
                    // report still go ahead.
                    if (memID != "") {
                        FingerPushManager.getInstance(cContext).setIdentity(memID, object : NetworkUtility.ObjectListener {
                            override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                                LogUtil.e("FingerPush", "FingerPush setIdentity onComplete code : " + code + " || message : " + message)
                            }

                            override fun onError(code: String?, message: String?) {
                                LogUtil.e("FingerPush", "FingerPush setIdentity onError code : " + code + " || message : " + message)
                            }
                        })
                    }

                    if (decodedValue != null) {
                        // Empty fields are kept, so "10|01|M|" still yields 4 elements and the tags
                        // "10,01,M".
                        val arrAppPush = decodedValue.toString().split("\\|".toRegex(), limit = 0).toTypedArray()

                        // Only the first four fields are read. With fewer than four, nothing is
                        // tagged.
                        if (arrAppPush.size >= 4) {
                            var tags = ""

                            // A field is skipped when it is empty or "99", and a comma is added
                            // only between kept values. For example, "99|05||02" yields the tags
                            // "05,02".
                            if (arrAppPush[0] != "" && arrAppPush[0] != "99") {
                                if (tags != "") {
                                    tags += ","
                                }
                                tags += arrAppPush[0]
                            }

                            if (arrAppPush[1] != "" && arrAppPush[1] != "99") {
                                if (tags != "") {
                                    tags += ","
                                }
                                tags += arrAppPush[1]
                            }
                            if (arrAppPush[2] != "" && arrAppPush[2] != "99") {
                                if (tags != "") {
                                    tags += ","
                                }
                                tags += arrAppPush[2]
                            }

                            if (arrAppPush[3] != "" && arrAppPush[3] != "99") {
                                if (tags != "") {
                                    tags += ","
                                }
                                tags += arrAppPush[3]
                            }

                            // When every field was skipped, setTag is not called at all.
                            if (tags != "") {
                                FingerPushManager.getInstance(cContext).setTag(tags, object : NetworkUtility.ObjectListener {
                                    override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                                        LogUtil.e("FingerPush", "FingerPush setTag onComplete code : " + code + " || message : " + message)
                                    }

                                    override fun onError(code: String?, message: String?) {
                                        LogUtil.e("FingerPush", "FingerPush setTag onComplete code : " + code + " || message : " + message)
                                    }
                                })
                            }
                        }
                    }

                    // 처음 로그인한 유저 마케팅 푸시 동의 확인 알림.
                    // 저장된 마케팅 푸시 값이 null 이거나 비어 있어야 출력

                    // 로그인 후 알림 동의/문의 배너 시간 설정.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // This runs on the main thread about 500 ms after posting.
                        // setCancelable(false) means the dialog can only be closed through its own
                        // buttons.
                        val isShowPush = cSetting.getString(Constants.KEY_NOTI_MARKETING, "")
                        if (isShowPush == null || isShowPush == "") {
                            val dialogCustom = DialogCustom(cContext)
                            dialogCustom.setCancelable(false)
                            dialogCustom.dialogMarketingPushShow(flMainContainer)  // 동의 다이얼로그 호출.
                        }
                    }, 500)

                    // memNo was assigned before the thread started. A null response or any
                    // errorCode other than "0" only logs a warning, and Login carries on.
                    val mr = ApiCommon.SetAppInstallation(memNo!!, cContext.packageManager.getPackageInfo(cContext.packageName, 0).versionName)
                    if (mr == null || mr.errorCode != "0") {
                        LogUtil.w(Constants.LOGTAG, "신규 설치 로그 오류")
                    }
                } catch (e: Exception) {
                    LogUtil.e(Constants.LOGTAG, e.message.toString())
                }
            }
            t.start()
            t.join()
        } catch (e: Exception) {
            LogUtil.e(Constants.LOGTAG, e.message.toString())
        }
    }

    /**
     * memNo is reset to "0" rather than null, while memID keeps its last value. The FingerPush
     * removals report back through callbacks, so Logout returns before they finish.
     */
    fun Logout() {

        loginFlag = false
        Constants.isFINGERPUSHLoginSuccess = false

        memNo = "0"
        age = 0

        // The FingerPush permission check only runs on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.getInstance(cContext).checkPermission(Constants.CHECK_PERMISSION_START_FOR_FINGERPUSH, false)
        }
        FingerPushManager.getInstance(cContext).removeIdentity(object : NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                LogUtil.e("FingerPush", "FingerPush removeIdentity onComplete code : " + code + " || message : " + message)
            }

            override fun onError(code: String?, message: String?) {
                LogUtil.e("FingerPush", "FingerPush removeIdentity onError code : " + code + " || message : " + message)
            }
        })

        FingerPushManager.getInstance(cContext).removeAllTag(object : NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                LogUtil.e("FingerPush", "FingerPush removeAllTag onComplete code : " + code + " || message : " + message)
            }

            override fun onError(code: String?, message: String?) {
                LogUtil.e("FingerPush", "FingerPush removeAllTag onComplete code : " + code + " || message : " + message)
            }

        })

        LogUtil.i(Constants.LOGTAG, "Login out")
    }

    /**
     * The string resource is resolved on the calling thread. The target handler receives what =
     * MSG_TOAST_SHOW with the text as a String in obj.
     */
    fun SendMessage(handler: Handler, resId: Int) {
        val msg = handler.obtainMessage()
        msg.what = Constants.MSG_TOAST_SHOW
        msg.obj = cContext.getString(resId)
        msg.sendToTarget()
    }

    fun SendMessage(handler: Handler, str: String) {
        val msg = handler.obtainMessage()
        msg.what = Constants.MSG_TOAST_SHOW
        msg.obj = str
        msg.sendToTarget()
    }

    // Login 체크
    fun GetMemNo(): String {
        var resultMemno = memNo

        if (resultMemno == null) {
            resultMemno = "0"
        }
        return resultMemno
    }

    fun GetAge(): Int {
        return age
    }


    /**
     * The Int is stored as a Long, so it has to be read back with getLong, as
     * GetPreferenceIntValue does. SharedPreferences.getInt on that key would throw
     * ClassCastException. commit writes synchronously on the calling thread.
     */
    fun SetPreferenceInt(pKey: String, pValue: Int) {

        val editor = cSetting.edit()
        editor.putLong(pKey, pValue.toLong())
        editor.commit()

    }

    fun SetPreference(pKey: String, pValue: Long) {

        val editor = cSetting.edit()
        editor.putLong(pKey, pValue)
        editor.commit()
    }

    fun SetPreference(pKey: String, pValue: String) {

        val editor = cSetting.edit()
        editor.putString(pKey, pValue)
        editor.commit()

    }

    fun SetPreferenceBoolean(pKey: String, pValue: Boolean) {

        val editor = cSetting.edit()
        editor.putBoolean(pKey, pValue)
        editor.commit()

    }

    /**
     * A key that was never set reads as false.
     */
    fun GetPreferenceBooleanValue(pKey: String): Boolean {

        return cSetting.getBoolean(pKey, false)

    }

    // 키값 받아와서 리턴
    fun GetPreferenceStringValue(pKey: String): String? {

        // A missing key yields Constants.PREF_VALUE_DEFAULT.
        return cSetting.getString(pKey, Constants.PREF_VALUE_DEFAULT)
    }

    // 키값 받아와서 리턴
    fun GetPreferenceIntValue(pKey: String): Long {

        // Returns a Long, matching how the setters store numbers. A missing key gives 0.
        return cSetting.getLong(pKey, 0)

    }

    fun checkVersion(): Boolean {
        var bcheck = false
        var latestVersion: String? //최신버전 받아오는함수

        var stCheck: String

        // The server lookup runs on the calling thread. The logged text reads "lasteversion =
        // null" when it returns nothing.
        latestVersion = ApiCommon.GetLatestVersion(cContext) //최신버전 받아오는 함수

        stCheck = if (latestVersion == null) "null" else latestVersion
        stCheck = String.format("lasteversion = %s", stCheck)
        LogUtil.d(stCheck)

        // The installed version comes from this app's own package info.
        val myPackageInfo = cContext.packageManager.getPackageInfo(cContext.packageName, 0)
        val myVersion = myPackageInfo.versionName

        if (latestVersion != null) {
            // Compared by number part by part, so "1.10.0" is newer than "1.9.0"; a null or
            // unreadable value from the server gives false.
            if (runCatching { Utils.compareVersion(latestVersion, myVersion) }.getOrDefault(0) > 0) bcheck = true
        }

        return bcheck //버전이 더 크냐?
    }

    /**
     * Integer division rounds down to the decade, so "27" becomes "20" and "1985" becomes "1980".
     * Any text that does not parse as an Int becomes "99".
     */
    private fun checkBirthDay(birthday: String): String {

        var dResult: String

        try {
            val iCheck = Integer.parseInt(birthday)
            dResult = String.format("%d", iCheck / 10 * 10)

        } catch (e: Exception) {

            dResult = "99"
        }

        return dResult

    }

    /**
     * Only the exact two-digit codes "01" through "17" are kept. "1", "18" or an empty string
     * become "99".
     */
    private fun checkLocation(location: String): String {

        val stLocationList = listOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17")

        var findVal = ""
        findVal = if (stLocationList.contains(location)) {
            location
        } else {

            "99"

        }

        return findVal

    }

    /**
     * The match is case-sensitive, so "m" becomes "X". Unknown values map to "X" here, not "99".
     */
    private fun checkGender(gender: String): String {

        var findVal = ""

        findVal = if (listOf("M", "F").contains(gender)) {
            gender
        } else {
            "X"
        }
        return findVal

    }

    /**
     * Only "01" through "04" are kept; anything else becomes "99".
     */
    private fun checkGrade(grade: String): String {

        var findVal = ""

        findVal = if (listOf("01", "02", "03", "04").contains(grade)) {
            grade
        } else {

            "99"
        }

        return findVal
    }

    /**
     * The parameter cContext shadows the class property, so strings come from the passed context.
     * The two branches differ only in the fourth line, alert4_1 when accepted and alert4_2
     * otherwise, and the result is five newline-separated lines.
     */
    fun getShowToastForMarketingPush(cContext: Context, isMarketingPushAccept: Boolean): String {
        var showToastMsg = ""; var showToastMsg1 = ""; var showToastMsg2 = ""; var showToastMsg3 = ""; var showToastMsg4 = ""; var todayDate = "";
        if (isMarketingPushAccept) {
            showToastMsg1 = cContext.getString(R.string.msg_marketing_alert1)
            showToastMsg2 = cContext.getString(R.string.msg_marketing_alert2)
            todayDate = "${cContext.getString(R.string.msg_marketing_alert3)} ${currentDate}"
            showToastMsg3 = cContext.getString(R.string.msg_marketing_alert4_1)
            showToastMsg4 = cContext.getString(R.string.msg_marketing_alert5)
        } else {
            showToastMsg1 = cContext.getString(R.string.msg_marketing_alert1)
            showToastMsg2 = cContext.getString(R.string.msg_marketing_alert2)
            todayDate = "${cContext.getString(R.string.msg_marketing_alert3)} ${currentDate}"
            showToastMsg3 = cContext.getString(R.string.msg_marketing_alert4_2)
            showToastMsg4 = cContext.getString(R.string.msg_marketing_alert5)
        }
        showToastMsg = "${showToastMsg1}\n${showToastMsg2}\n${todayDate}\n${showToastMsg3}\n${showToastMsg4}" // 이 메시지를 토스트로 보여줍니다.
        return showToastMsg
    }

    /**
     * These fields are process-wide, shared by every CommonLogic instance. Reading memID before
     * the first Login throws UninitializedPropertyAccessException, because it is lateinit.
     */
    companion object {
        var memNo: String ?= null
        lateinit var memID:String
        var loginFlag = false
        var age: Int = 0

        // 영문 숫자만 체크
        fun checkInputOnlyNumberAndAlphabet(textInput: String): Boolean {
            val nLenTextInput = textInput.length
            var chTemp: Char
            for (i in 0 until nLenTextInput) {
                chTemp = textInput[i]
                if (!(chTemp >= 'a' && chTemp <= 'z' || chTemp >= 'A' && chTemp <= 'Z' || chTemp >= '0' && chTemp <= '9')) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Returns true for every context, without any network check.
     */
    fun isOnline(context: Context): Boolean {
        return true
    }

    // 네트워크 상태 알림
    fun showAlertOnlineCheck(context: Context): Boolean {
        if (!isOnline(context)) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogStyle))
            builder.setTitle(context.getString(R.string.title_alertdialog))
                    .setMessage(context.getString(R.string.dialog_wireless_alert))
                    .setPositiveButton(context.getString(R.string.dialog_button_ok), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .setNegativeButton(context.getString(R.string.dialog_goto_setting), DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        context.startActivity(Intent(Settings.ACTION_SETTINGS)) })
                    .setOnCancelListener(DialogInterface.OnCancelListener { (context as Activity).finish() })
                    .show()
            return false
        }
        return true
    }
}
