/*
 * Keeps one shared PermissionManager that checks runtime permissions for several features, asks
 * the current Activity for any that are missing, and acts on the results. getInstance stores the
 * given Context in a companion field that every method reads, and the casts to Activity, ActMain
 * and ActNoti assume that Context. So getInstance must be called with the live Activity before
 * checkPermission or onRequestPermissionsResult. checkPermission picks a permission set by its
 * gubun string and either goes ahead at once (FingerPush device setup, phone call) or requests
 * with a feature-specific code. onRequestPermissionsResult maps that code back to the follow-up
 * action or to a dialog that leads to the app's settings page.
 */
package com.quavolio.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ContextThemeWrapper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quavolio.common.Constants.LOGTAG
import com.quavolio.ticket.ActMain
import com.quavolio.ticket.ActNoti
import com.quavolio.ticket.R

class PermissionManager {
    /**
     * Prefix put in front of every log message written by this class.
     */
    internal var LOG_HEADER = "PERMISSION_LOG : "

    companion object {
        /**
         * Overwritten by every getInstance call, so the most recent caller's Context wins; any
         * method run before the first getInstance throws UninitializedPropertyAccessException.
         */
        internal lateinit var mCon: Context
        
        /**
         * Created eagerly and shared, so the deny flags, cLogic and the listener outlive any
         * single Activity.
         */
        private val mInstance = PermissionManager()
        /**
         * Only the Context assignment is guarded; every caller gets the same instance back.
         */
        @Synchronized
        fun getInstance(context: Context): PermissionManager {
            mCon = context
            return mInstance
        }
    }

    // 액티비티나 컴포넌트와 쉽게 결합 시키기 위한 인터페이스
    interface IPermissionManagerListener {
        /**
         * In the shown code the only value passed is 0, sent after READ_PHONE_STATE is granted for
         * the ACTSETTING request.
         */
        fun iPermissionManagerResult(gubun: Int)
    }
    /**
     * A single slot: registering a new listener replaces the old one, and only the ACTSETTING
     * result branch calls it.
     */
    var iPermissionManagerListener: IPermissionManagerListener? = null
    // 이벤트 리스너 등록
    fun setPermissionManagerListener(listener: IPermissionManagerListener) {
        iPermissionManagerListener = listener
    }


    /**
     * Set by the FingerPush branch of checkPermission when any missing permission still warrants a
     * rationale; read and reset only in the FingerPush result branch.
     */
    private var isPermissionDenyWithCheckBox = false //finger push permission always deny
    /**
     * Set in the file-chooser branch of checkPermission when a missing permission gets no
     * rationale.
     */
    private var isPermissionDenyCameraWithCheckBox = false //file upload camera permission always deny

    /**
     * Built lazily from mCon on first use and then kept, so it holds the Context that was current
     * at creation even after mCon changes.
     */
    internal var cLogic: CommonLogic? = null

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        LogUtil.e(LOGTAG, LOG_HEADER + " onRequestPermissionsResult requestCode :" + requestCode)
        if(cLogic==null) {
            cLogic = CommonLogic(mCon)
        }

        // Camera result: the first non-granted entry shows the deny dialog and returns. If every
        // entry is granted, or the arrays are empty, the branch only logs and starts no follow-up
        // here.
        if(requestCode==Constants.MY_PERMISSION_REQUEST_CAMERA_ChromeClient) {
            if (grantResults.size > 0) {
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.v(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 1")
                        PermissionManager.getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_file_upload_request)
                        return
                    }
                    LogUtil.v(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 0")
                }
            } else {
                LogUtil.v(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_CAMERA_ChromeClient onRequestPermissionsResult 2")
            }
        }
        else if(requestCode==Constants.MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN) {
            // Ends true only if every result is granted, because the loop breaks at the first
            // denial. For example, [GRANTED, DENIED] sets true at index 0, then false at index 1
            // and stops.
            var isPermissionAllowedFlag = false
            if (grantResults.size > 0) {
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.v(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_ACTMAIN onRequestPermissionsResult permission 2")
                        isPermissionAllowedFlag = false
                        break
                    }
                    isPermissionAllowedFlag = true
                    LogUtil.v(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_ACTMAIN onRequestPermissionsResult permission 1")
                }
            }

            // The custom deny dialog appears at most once: only when the rationale flag was set
            // during checkPermission and the stored preference is null, empty or only spaces.
            // Writing "Y" afterwards suppresses it on later denials.
            if(grantResults.size > 0 && !isPermissionAllowedFlag) {
                if(isPermissionDenyWithCheckBox && cLogic!!.GetPreferenceStringValue(Constants.PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW)?.replace(" ", "").isNullOrEmpty()) {
                    getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
                    cLogic!!.SetPreference(Constants.PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW, "Y") //don't show this custom popup again
                }
                // Reset after any denial, whether or not the dialog was shown, so the next
                // checkPermission must set it again.
                isPermissionDenyWithCheckBox = false //init
            }

            // The FingerPush setup runs whatever the outcome (granted, denied or interrupted), and
            // mCon must be an ActMain for the cast below.
            LogUtil.d()
            (mCon as ActMain).setDeviceByFingerPush()
        }
        else if(requestCode== Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI && grantResults.size > 0) {
            var isPermissionAllowedFlag = false
            // Only the first entry is examined. Any other first permission leaves the flag false
            // and shows the deny dialog. An interrupted request (empty arrays) does nothing.
            if (permissions[0] == Manifest.permission.READ_PHONE_STATE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionAllowedFlag = true
                } else {
                    LogUtil.d(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_STORAGE_ACTNOTI always deny")
                }
            }

            if (!isPermissionAllowedFlag) {
                PermissionManager.getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
            } else {
                // Granted: nothing follows here beyond the log.
                LogUtil.d("else.....")
            }
        }
        else if(requestCode==Constants.MY_PERMISSION_REQUEST_STORAGE_ACTSETTING && grantResults.size > 0) {
            // Uses the same first-entry rule as the ACTNOTI branch, but success is reported
            // through the listener instead of being only logged.
            var isPermissionAllowedFlag = false
            if (permissions[0] == Manifest.permission.READ_PHONE_STATE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermissionAllowedFlag = true
                } else {
                    LogUtil.d(LOGTAG, LOG_HEADER + " MY_PERMISSION_REQUEST_STORAGE_ACTSETTING always deny")
                }
            }
            if (!isPermissionAllowedFlag) {
                PermissionManager.getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
            } else {
                iPermissionManagerListener?.iPermissionManagerResult(0)
            }
        }
        else if(requestCode==Constants.MY_PERMISSION_REQUEST_CALL_PHONE && grantResults.size > 0) {
            // Only the first result decides whether the call is placed; an interrupted request
            // (empty arrays) places none and shows no dialog.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone()
            } else {
                PermissionManager.getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_call_request)
            }
        }
    }

    /**
     * Return value: the file-chooser and READ_PHONE_STATE checks return true only when already
     * granted, and the call check returns true only after placing the call. The FingerPush branch
     * and any unknown gubun fall through to false even when everything is granted, so callers of
     * FingerPush should not rely on the result.
     */
    fun checkPermission(gubun: String, isNeedRequestPermission: Boolean): Boolean {
        LogUtil.e("${LOG_HEADER} checkPermission gubun :${gubun} / isNeedRequestPermission :${isNeedRequestPermission}")
        if (cLogic == null) {
            cLogic = CommonLogic(mCon)
        }

        if (gubun == Constants.CHECK_PERMISSION_START_FOR_FINGERPUSH) {

            val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
            var isNotPassed = false
            // Every permission is checked without stopping early, so either one can set the
            // rationale flag, and the whole array is requested together.
            for (i in permissions.indices) {
                val permission = permissions[i]
                if (ActivityCompat.checkSelfPermission(mCon, permission) != PackageManager.PERMISSION_GRANTED) {
                    // A rationale is due when the user denied before without choosing not to be
                    // asked again; only then is the flag set.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permission)) {
                        isPermissionDenyWithCheckBox = true
                        LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_START_FOR permission2 need2 권한없음  permission:${permission}")
                    } else {
                        LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_START_FOR permission2 need2-1 권한없음 permission:${permission}")
                    }
                    isNotPassed = true

                } else {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_START_FOR permission2 need3 이 권한이 이미 되어있음 >> permission:${permission}")
                }
            }

            LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionFor permission2 need4 권한설정승인 isNotPass:${isNotPassed}")
            // If something is missing and isNeedRequestPermission is false, nothing happens: no
            // request, no dialog and no device setup.
            if (isNotPassed) {
                LogUtil.v(LOGTAG, "${LOG_HEADER} permission checkFor permission false > request permission isNeedRequestPermission:${isNeedRequestPermission}")

                if(isNeedRequestPermission) {
                    ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN)
                }
            } else {
                // When all are already granted, setup runs here directly and the method still
                // returns false at the end.
                LogUtil.v(LOGTAG, "${LOG_HEADER} permission checkFor permission true / call init()!!!!")
                (mCon as ActMain).setDeviceByFingerPush()
            }

        } else if (gubun == Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE) {

            // On API 33 and above only CAMERA is checked and requested, so storage is no longer
            // part of the file-chooser requirement.
            var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //Android 13 (API 33)
                permissions = arrayOf(Manifest.permission.CAMERA)
            }
            var isPassed = true
            for (i in permissions.indices) {
                val permission = permissions[i]
                LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera0 permission:${permission}")
                if (ActivityCompat.checkSelfPermission(mCon, permission) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera0_1 permission:${permission}")

                    if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permission)) {
                        LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera1")
                    } else {
                        isPermissionDenyCameraWithCheckBox = true
                        LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera2")
                    }

                    LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera3 requestPermissions permission:${permission}")
                    isPassed = false
                } else {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera4 GRANTED permission:${permission}")
                }
            }
            if (!isPassed) {
                LogUtil.v(LOGTAG, "${LOG_HEADER} CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE checkPermissionForCamera5 permission false > request permission")
                // The whole array is requested, including entries already granted, and the answer
                // comes back under the ChromeClient camera code.
                ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_CAMERA_ChromeClient)
            }

            return isPassed

        } else if (gubun == Constants.CHECK_PERMISSION_CALL_PHONE) {

            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
            if (ContextCompat.checkSelfPermission(mCon, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionForPhoneCall permission need1")
                if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permissions[0])) {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionForPhoneCall permission need2")
                } else {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionForPhoneCall permission need3 다시는 보지않기 체크한 상태에서 거부누름")
                }
                // The call is not placed now; the CALL_PHONE result branch places it if the first
                // result is granted.
                ActivityCompat.requestPermissions(mCon as Activity, permissions, Constants.MY_PERMISSION_REQUEST_CALL_PHONE)
                return false
            } else {
                LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionForPhoneCall permission GRANTED")
                callPhone()
                return true
            }

        } else if (gubun == Constants.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT || gubun == Constants.CHECK_PERMISSION_PUSH_ONOFF) {

            val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
            if (ContextCompat.checkSelfPermission(mCon, permissions[0]) != PackageManager.PERMISSION_GRANTED) { //PERMISSION_DENIED = -1, PERMISSION_GRANTED = 0, always deny = -1
                LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionFor permission need1")
                if (ActivityCompat.shouldShowRequestPermissionRationale(mCon as Activity, permissions[0])) {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionFor permission need2")
                } else {
                    LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionFor permission need3 다시는 보지않기 체크한 상태에서 거부누름")
                }

                if(isNeedRequestPermission) {
                    // The outer condition allows only these two gubun values, so one of the
                    // assignments below always replaces 0. INADVANCE maps to the ACTSETTING code
                    // and PUSH_ONOFF to the ACTNOTI code, which later decide listener versus log
                    // on success.
                    var requestPermissionCode = 0
                    if(gubun == Constants.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT) {
                        requestPermissionCode = Constants.MY_PERMISSION_REQUEST_STORAGE_ACTSETTING
                    }
                    if(gubun == Constants.CHECK_PERMISSION_PUSH_ONOFF) {
                        requestPermissionCode = Constants.MY_PERMISSION_REQUEST_STORAGE_ACTNOTI
                    }

                    ActivityCompat.requestPermissions(mCon as Activity, permissions, requestPermissionCode)
                } else {
                    // Without a request the user is sent straight to a dialog: the settings path
                    // gets the plain one, and push on/off gets the variant that closes ActNoti,
                    // which requires mCon to be an ActNoti.
                    if (gubun == Constants.CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT) {
                        PermissionManager.getInstance(mCon).AlertDialogPermissionDeny(mCon, R.string.permission_dialog_noti_request)
                    }
                    if(gubun == Constants.CHECK_PERMISSION_PUSH_ONOFF) {
                        PermissionManager.getInstance(mCon).AlertDialogPermissionDenyForceOut(mCon as ActNoti, R.string.permission_dialog_noti_request)
                    }
                }
                return false

            } else {
                LogUtil.e(LOGTAG, "${LOG_HEADER} checkPermissionFor permission deny")
                // Already granted: true is returned with no request and no listener call.
                return true
            }
        }
        return false
    }

    /**
     * Uses the passed Context rather than mCon for both the theme and the settings intent. The
     * positive button opens this package's app-details settings screen, and Cancel only dismisses
     * the dialog.
     */
    fun AlertDialogPermissionDeny(pContext: Context, messageRes: Int) {
        AlertDialog.Builder(ContextThemeWrapper(pContext, R.style.AlertDialogStyle))
            .setTitle("알림")
            .setMessage(messageRes)
            .setPositiveButton(R.string.move_to_permission_setting
            ) { dialog, which ->
                // 설정화면으로 이동
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package" scheme plus the package name targets this app's own entry in
                // system settings.
                intent.data = Uri.fromParts("package", pContext.packageName, null)

                pContext.startActivity(intent)
            }
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .show()
    }

    /**
     * Same dialog as AlertDialogPermissionDeny, except that both buttons finish actNoti, so the
     * screen never stays open after a denial.
     */
    fun AlertDialogPermissionDenyForceOut(actNoti: ActNoti, messageRes: Int) {
        AlertDialog.Builder(ContextThemeWrapper(actNoti, R.style.AlertDialogStyle))
            .setTitle("알림")
            .setMessage(messageRes)
            .setPositiveButton(R.string.move_to_permission_setting
            ) { dialog, which ->
                // 설정화면으로 이동
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", actNoti.packageName, null)

                actNoti.startActivity(intent)
                // Finishing after startActivity lets the settings screen open while ActNoti leaves
                // the back stack.
                actNoti.finish()
            }
            .setNegativeButton(R.string.dialog_button_cancel
            ) { dialog, which ->
                actNoti.finish()
            }
            .show()
    }

    /**
     * ACTION_CALL dials at once, without the dialer's confirmation, and needs CALL_PHONE granted.
     * In the shown code it is called only after that check or grant. The number comes from a
     * string resource.
     */
    private fun callPhone() {
        val i = Intent(Intent.ACTION_CALL)
        i.data = Uri.parse("tel:" + mCon.getString(R.string.setting_button_cs_number))
        mCon.startActivity(i)
    }
}
