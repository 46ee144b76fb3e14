/*
 * Runs the notification settings screen, with a switch that shows whether the device allows
 * notifications and a marketing-push switch kept in step with the FingerPush server. On create,
 * the device state is fetched from FingerPush twice: once directly and once through the handler's
 * set-data message. Each reply with code "200" shows the stored marketing flag while the listener
 * is detached, and re-enables push if the device is inactive. Toggling the marketing switch sends
 * the new value to the server and quietly reverts the switch if the request fails.
 * setMarketingPushTextColor runs after each of these steps and in onResume, greying out and
 * disabling the marketing switch whenever the notification switch is off.
 */
package com.quavolio.ticket

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.fingerpush.android.dataset.DeviceInfo
import com.quavolio.common.ActStipulation
import com.quavolio.common.AlertBuilder
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.LogUtil
import com.quavolio.common.PermissionManager
import com.quavolio.common.SnackBarUtil
import com.quavolio.common.Util
import com.quavolio.common.Yes24Activity

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own listener: onCheckedChanged receives the marketing switch, and onClick receives
 * the back button and the notification row registered in onCreate.
 */
class ActNoti : Yes24Activity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    internal lateinit var packageInfo: PackageInfo
    internal lateinit var btnTitlePrev: Button
    internal lateinit var tvViewTitle: TextView
    internal lateinit var cbNotiPush: CheckBox
    internal lateinit var cbNotiMarketingPush: CheckBox
    internal lateinit var viewNotiPush: RelativeLayout
    internal lateinit var cLogic: CommonLogic

    /**
     * A "Y"/"N" copy of the marketing switch; it stays "Y" until the first successful device-info
     * reply or a toggle writes it.
     */
    internal var tempCbNotiMarketingPush = "Y"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.iOnCreate()
        setContentView(R.layout.act_noti)

        // Puts back the login flag that onSaveInstanceState stored under "LoginCheck", so it
        // survives the activity being recreated.
        if (savedInstanceState != null) {
            CommonLogic.loginFlag = savedInstanceState.getSerializable("LoginCheck") as Boolean
        }


        btnTitlePrev = findViewById(R.id.btn_title_prev)
        tvViewTitle = findViewById(R.id.tv_view_title)

        cbNotiPush = findViewById(R.id.cb_noti_push)

        cbNotiMarketingPush = findViewById(R.id.cb_marketing_push)
        viewNotiPush = findViewById(R.id.view_noti_push)

        // A failed lookup is only logged, so packageInfo stays uninitialized in that case.
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            LogUtil.e(e.toString())
        }

        // Created before any listener is attached, because the marketing-switch callback uses it
        // to pick the snackbar text.
        cLogic = CommonLogic(this)
        tvViewTitle.setText(R.string.title_setting)

        btnTitlePrev.setOnClickListener(this)
        initFingerPushSwitch()
        // SetData runs initFingerPushSwitch a second time and then attaches the marketing switch
        // listener; each device-info reply also attaches it once it has shown the stored state.
        mHandler.sendEmptyMessage(Constants.MSG_SET_DATA)
        viewNotiPush.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("LoginCheck", CommonLogic.loginFlag)
    }

    override fun onResume() {
        super.onResume()

        // Reflect the system notification setting
        cbNotiPush.isChecked = Util.isDeviceAlarm(this)

        // The system setting may have changed while the screen was away, so the marketing switch's
        // enabled state and colours are worked out again.
        setMarketingPushTextColor()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cb_marketing_push -> {
                // Mirrors the switch as "Y"/"N" before the server is told; a failed request puts
                // both back.
                tempCbNotiMarketingPush = if (isChecked) "Y" else "N"
                // Dismissed in both the completion and the error callback below.
                showLoadingDialog()

                // At this point the switch already holds isChecked, so the requested value is the
                // one the user just chose.
                FingerPushManager.getInstance(this).setAdvertisePushEnable(cbNotiMarketingPush.isChecked, object : NetworkUtility.ObjectListener {
                    override fun onComplete(code: String?, message: String?, returnData: JSONObject?) {
                        LogUtil.e("FingerPush setAdvertisePushEnable onComplete code : " + code + " || message : " + message)

                        setMarketingPushTextColor()
                        // The message text comes from CommonLogic and depends on whether marketing
                        // push is now on or off.
                        SnackBarUtil.make(findViewById<View>(R.id.mRootView), cLogic.getShowToastForMarketingPush(this@ActNoti, cbNotiMarketingPush.isChecked), null).show()
                        dismissLoadingDialog()
                    }

                    override fun onError(code: String?, message: String?) {
                        LogUtil.e("FingerPush setAdvertisePushEnable onError code : " + code + " || message : " + message)
                        // The listener is detached while reverting so the reset does not call
                        // onCheckedChanged and send a second request. For example, turning the
                        // switch on and getting an error leaves it off, with the flag set to "N".
                        cbNotiMarketingPush.setOnCheckedChangeListener(null)
                        cbNotiMarketingPush.isChecked = !isChecked
                        tempCbNotiMarketingPush = if (isChecked) "N" else "Y"
                        cbNotiMarketingPush.setOnCheckedChangeListener(this@ActNoti)
                        setMarketingPushTextColor()
                        dismissLoadingDialog()
                    }
                })
            }
            R.id.cb_noti_push -> {
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // Built for every click but only used by the update case.
        val i = Intent(Intent.ACTION_VIEW)
        when (id) {

            R.id.btn_title_prev  -> finish()

            R.id.tv_setting_version
            -> {
            }
            R.id.tv_setting_update
            -> {
                // Opens this app's page in the store through the market scheme.
                i.data = Uri.parse("market://details?id=$packageName")
                startActivity(i)
            }
            R.id.tv_setting_stipulation
            -> startActivity(Intent(this, ActStipulation::class.java))
            R.id.ll_setting_cs
            ->
                // The call itself is placed after the phone permission check
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    PermissionManager.getInstance(mCon!!).checkPermission(Constants.CHECK_PERMISSION_CALL_PHONE, false)
                } else {
                    Toast.makeText(this, R.string.setting_msg_no_support_telephony, Toast.LENGTH_SHORT).show()
                    return
                }

            R.id.view_noti_push
            ->
                AlertBuilder.showMarketingAlarmPermissionDialog(this,
                        { Util.goIntentPermission(this@ActNoti) },
                        { }, cbNotiPush.isChecked
                )
        }
    }

    private fun SetData() {

        initFingerPushSwitch()
    }

    /**
     * Created during field initialisation with no Looper argument, so it uses the thread that
     * builds the activity. Only MSG_SET_DATA does anything.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            when (msg.what) {
                Constants.MSG_SHOW_LOADING -> {
                }
                Constants.MSG_HIDE_LOADING -> {
                }
                Constants.MSG_GET_DATA
                -> {
                }
                Constants.MSG_SET_DATA
                -> {
                    // SetData only starts an asynchronous request, so SetListener attaches the
                    // marketing listener right away, before that reply arrives.
                    SetData()
                    SetListener()
                }
                Constants.MSG_TOAST_SHOW -> {
                }
                else -> {
                }
            }
        }
    }

    private fun SetListener() {
        cbNotiMarketingPush.setOnCheckedChangeListener(this)
    }

    // Syncs the switches with the FingerPush device state and re-enables push when it is inactive
    private fun initFingerPushSwitch() {
        FingerPushManager.getInstance(this).getDeviceInfo(object : NetworkUtility.ObjectListener {
            @Throws(JSONException::class)
            override fun onComplete(code: String?, message: String?, returnData: JSONObject?) {
                LogUtil.e("FingerPush getDeviceInfo onComplete code : $code || message : $message || data : $returnData")
                if (code == "200") {
                    // A null returnData makes both flags false through Kotlin's nullable equals,
                    // so push is then re-enabled. A missing key makes getString throw. For
                    // example, ACTIVITY "A" with AD_ACTIVITY "N" leaves push alone and turns the
                    // marketing switch off.
                    val isActive = returnData?.getString(DeviceInfo.ACTIVITY).equals("A")
                    val isAdActive = returnData?.getString(DeviceInfo.AD_ACTIVITY).equals("A")

                    if (!isActive) {
                        fingerPushSetPushEnable()
                    }

                    // The listener is held off while the stored state is shown, so this sends nothing
                    // to the server; it is attached again afterwards.
                    cbNotiMarketingPush.setOnCheckedChangeListener(null)
                    cbNotiMarketingPush.isChecked = isAdActive
                    cbNotiMarketingPush.setOnCheckedChangeListener(this@ActNoti)
                    // Derived from the switch after the server state is applied, so it matches
                    // isAdActive.
                    tempCbNotiMarketingPush = if (cbNotiMarketingPush.isChecked) "Y" else "N"

                    // textColor set
                    setMarketingPushTextColor()

                }
            }

            override fun onError(code: String?, message: String?) {
                LogUtil.e("FingerPush getDeviceInfo onError code : $code || message : $message")
            }
        })

    }

    // Turns FingerPush notifications on for this device
    private fun fingerPushSetPushEnable() {
        FingerPushManager.getInstance(this).setPushAlive(true, object : NetworkUtility.ObjectListener {
            override fun onComplete(code: String?, message: String?, returnData: JSONObject?) {
                LogUtil.e("FingerPush setPushEnable onComplete code : $code || message : $message")
                // Recolouring depends only on the notification switch, not on this server reply.
                setMarketingPushTextColor()
                dismissLoadingDialog()
            }

            override fun onError(code: String?, message: String?) {
                LogUtil.e("FingerPush setPushEnable onError code : $code || message : $message")
                dismissLoadingDialog()
            }
        })
    }

    // Marketing push switch state and textColor follow the notification switch
    private fun setMarketingPushTextColor() {
        // The marketing switch can only be toggled while the notification switch is checked. When
        // it is disabled, its checked value is kept and drawn with a disabled drawable.
        cbNotiMarketingPush.isEnabled = cbNotiPush.isChecked

        if (!cbNotiMarketingPush.isEnabled) {
            // For example, with notifications off and marketing on, both texts turn light grey and
            // the switch shows btn_seton_disable. With marketing off, it shows btn_setoff whether
            // enabled or not.
            findViewById<TextView>(R.id.tv_marketingPushTitle).setTextColor(Color.rgb(230, 230, 230))
            findViewById<TextView>(R.id.tv_marketingPushDescribe).setTextColor(Color.rgb(230, 230, 230))

            if (cbNotiMarketingPush.isChecked) {
                cbNotiMarketingPush.setButtonDrawable(R.drawable.btn_seton_disable)
            } else {
                cbNotiMarketingPush.setButtonDrawable(R.drawable.btn_setoff)
            }
        } else {
            findViewById<TextView>(R.id.tv_marketingPushTitle).setTextColor(Color.rgb(102, 102, 102))
            findViewById<TextView>(R.id.tv_marketingPushDescribe).setTextColor(Color.rgb(102, 102, 102))

            if (cbNotiMarketingPush.isChecked) {
                cbNotiMarketingPush.setButtonDrawable(R.drawable.btn_seton)
            } else {
                cbNotiMarketingPush.setButtonDrawable(R.drawable.btn_setoff)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands every result to PermissionManager, which made the call-phone request in onClick;
        // mCon must be non-null here.
        PermissionManager.getInstance(mCon!!).onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
