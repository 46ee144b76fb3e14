/*
 * Runs the settings screen. onCreate binds the views, fills in the title and version text, sends
 * every tappable view to onClick, and posts MSG_SET_DATA so the handler calls SetData. SetData
 * labels the update row from cLogic.checkVersion(). Taps open the notification screen when
 * CommonLogic.loginFlag is set (otherwise ActMain in login mode), the store page, the stipulation
 * screen, or a PermissionManager check for the customer-service row. CommonLogic.loginFlag is
 * shared static state: it is saved to the instance Bundle under "LoginCheck" and read back in
 * onCreate. Permission results come back through onRequestPermissionsResult into
 * iPermissionManagerResult, which opens ActNoti.
 */
package com.quavolio.ticket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.quavolio.common.ActStipulation
import com.quavolio.common.CommonLogic
import com.quavolio.common.Constants
import com.quavolio.common.LogUtil
import com.quavolio.common.PermissionManager
import com.quavolio.common.Yes24Activity

class ActSetting : Yes24Activity(), View.OnClickListener, PermissionManager.IPermissionManagerListener {

    internal lateinit var btnTitlePrev: Button
    internal lateinit var tvViewTitle: TextView
    internal lateinit var tvSettingNoti: TextView
    internal lateinit var tvSettingVersion: TextView
    internal lateinit var tvSettingUpdate: TextView
    internal lateinit var tvSettingStipulation: TextView
    internal lateinit var llSettingCS: LinearLayout

    internal lateinit var packageInfo: PackageInfo
    internal lateinit var cLogic: CommonLogic

    /**
     * Overriding dispatchMessage handles every message directly, bypassing handleMessage. Only
     * MSG_SET_DATA does any work; the loading and data messages are accepted and ignored.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            when (msg.what) {
                Constants.MSG_SHOW_LOADING-> {
                }
                Constants.MSG_HIDE_LOADING -> {
                }
                Constants.MSG_GET_DATA -> {

                }
                 Constants.MSG_SET_DATA -> {
                    SetData()
                }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.iOnCreate()

        setContentView(R.layout.act_setting)

        if (savedInstanceState != null) {
            // Puts back the value onSaveInstanceState stored, so a recreated activity sees the
            // same login state; the cast relies on that key holding a Boolean.
            CommonLogic.loginFlag = savedInstanceState.getSerializable("LoginCheck") as Boolean
        }

        btnTitlePrev = findViewById(R.id.btn_title_prev)
        tvViewTitle = findViewById(R.id.tv_view_title)
        tvSettingNoti = findViewById(R.id.tv_setting_noti)
        tvSettingVersion = findViewById(R.id.tv_setting_version)
        tvSettingUpdate = findViewById(R.id.tv_setting_update)
        tvSettingStipulation = findViewById(R.id.tv_setting_stipulation)
        llSettingCS = findViewById(R.id.ll_setting_cs)

        // 설정 정보
        try {
            // Flag 0 asks for no extra package details; versionName is the only field read from
            // the result.
            packageInfo = getPackageManager().getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            LogUtil.e(Constants.LOGTAG, e.toString())
        }

        cLogic = CommonLogic(this)

        tvViewTitle.setText(R.string.title_setting)
        // For example, a versionName of 2.1.0 is shown as v2.1.0.
        tvSettingVersion.text = "v" + packageInfo.versionName

        btnTitlePrev.setOnClickListener(this)
        tvSettingNoti.setOnClickListener(this)
        tvSettingVersion.setOnClickListener(this)
        tvSettingUpdate.setOnClickListener(this)
        tvSettingStipulation.setOnClickListener(this)
        llSettingCS.setOnClickListener(this)

        // Posting instead of calling SetData directly makes it run on a later pass of this
        // thread's looper, after onCreate has returned.
        mHandler.sendEmptyMessage(Constants.MSG_SET_DATA)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Pairs with the restore in onCreate and uses the same "LoginCheck" key.
        outState.putSerializable("LoginCheck", CommonLogic.loginFlag)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_title_prev -> finish()

            R.id.tv_setting_noti -> {
                // Notifications need a logged-in user. Otherwise a toast explains why, and
                // CLEAR_TOP with SINGLE_TOP brings back an existing ActMain, clearing activities
                // above it. ACT_MAIN_LOGIN is passed as its call type.
                if (CommonLogic.loginFlag) {
                    var intent = Intent(this, ActNoti::class.java)
                    startActivity(intent)
                    this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                } else {
                    Toast.makeText(this, R.string.noti_msg_login, Toast.LENGTH_SHORT).show()
                    var intent = Intent(this, ActMain::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra(Constants.EXTRA_KEY_ACT_MAIN_CALL_TYPE, Constants.ACT_MAIN_LOGIN)
                    startActivity(intent)
                }
            }

            // Tapping the version row is registered as a click but does nothing.
            R.id.tv_setting_version -> {}

            R.id.tv_setting_update -> {
                var marketIntent = Intent(Intent.ACTION_VIEW)
                // Targets the store listing of this same package by its own packageName.
                marketIntent.data = Uri.parse("market://details?id=" + packageName)
                startActivity(marketIntent)
            }

            R.id.tv_setting_stipulation -> {
                var intent = Intent(this, ActStipulation::class.java)
                startActivity(intent)
            }

            R.id.ll_setting_cs -> {
                // Without the telephony feature the user gets a toast, and no permission check is
                // started.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                     PermissionManager.getInstance(getMCon()!!).checkPermission(Constants.CHECK_PERMISSION_CALL_PHONE, false)
                } else {
                     Toast.makeText(this, R.string.setting_msg_no_support_telephony, Toast.LENGTH_SHORT ).show()
                }
            }

        }
    }
    private fun SetData() {
        // When checkVersion() is true the row offers an update. Otherwise it reads as the latest
        // version, stops taking clicks and loses its compound drawables. The row is made visible
        // only after its label is chosen.
        if(cLogic.checkVersion()) {
            tvSettingUpdate.setText(R.string.setting_button_update)
        } else {
            tvSettingUpdate.setText(R.string.setting_button_lastversion)
            tvSettingUpdate.isClickable = false
            tvSettingUpdate.setCompoundDrawables( null, null, null, null)
        }
        tvSettingUpdate.visibility = View.VISIBLE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Sets this activity as the listener before forwarding the result, so any result
        // PermissionManager reports reaches iPermissionManagerResult.
        PermissionManager.getInstance(getMCon()!!).setPermissionManagerListener(this)
        PermissionManager.getInstance(getMCon()!!).onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * gubun is not read, so every reported result opens ActNoti with the same slide transition as
     * the notification row.
     */
    override fun iPermissionManagerResult(gubun : Int) {
        getMCon()!!.startActivity(Intent(getMCon() as Activity, ActNoti::class.java))
        (getMCon() as Activity).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
}
