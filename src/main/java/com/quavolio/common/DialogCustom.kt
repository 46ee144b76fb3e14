/*
 * Shows a dialog asking the user to accept or refuse marketing push, then stores the choice and
 * reports it in a snackbar on the caller's container. dialogMarketingPushShow inflates the layout,
 * wires both buttons, blocks outside-touch dismissal and shows the dialog. Each button first calls
 * setConfigFingerPush, which saves "Y" or "N" to the app's SharedPreferences and sends the same
 * flag to FingerPushManager. Only after that does the button show the snackbar and dismiss.
 */
package com.quavolio.common

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.quavolio.ticket.databinding.ViewDialogMarketingAcceptBinding
import org.json.JSONObject

class DialogCustom (mContext: Context): Dialog(mContext) {

    private var viewMarBinding: ViewDialogMarketingAcceptBinding? = null
    internal var mContext: Context = mContext
    private val cLogic: CommonLogic = CommonLogic(mContext)

    /**
     * A transparent window background lets the inflated layout's own background be the visible
     * shape.
     */
    init {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun dialogMarketingPushShow(flMainContainer: FrameLayout) {
        viewMarBinding = ViewDialogMarketingAcceptBinding.inflate(layoutInflater)
        viewMarBinding.let {
            it!!.btnSubmit.setOnClickListener { v: View? ->
                setConfigFingerPush(true)

                // Only on acceptance, and only when Util.isDeviceAlarm returns false, a second
                // dialog offers to open the permission screen; its cancel path does nothing.
                if (!Util.isDeviceAlarm(mContext)) {
                    AlertBuilder.showMarketingAlarmPermissionDialog(mContext,
                        doingAccept = {
                            Util.goIntentPermission(mContext)
                        },
                        doingCancel = {

                        },
                        false);
                }

                // The snackbar text comes from CommonLogic, keyed by the same true/false that was
                // just saved.
                SnackBarUtil.make(flMainContainer, cLogic.getShowToastForMarketingPush(mContext, true), null).show()
                dismiss()
            }
            it.btnCancel.setOnClickListener {
                setConfigFingerPush(false)

                SnackBarUtil.make(flMainContainer, cLogic.getShowToastForMarketingPush(mContext, false), null).show()
                dismiss()
            }

            setContentView(it.root)
            setCanceledOnTouchOutside(false)
            // Cancelling, for example with the back key, only dismisses, so no preference is
            // written.
            setOnCancelListener { dialog: DialogInterface ->
                dismiss()
            }
            // If show() throws, the exception is dropped and no dialog appears.
            try {
                show()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private fun setConfigFingerPush(mkt: Boolean) {
        val isMKT = if (mkt) "Y" else "N"
        val spPushPreferences : SharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
        val spPushEditor : SharedPreferences.Editor = spPushPreferences.edit();
        spPushEditor.putString(Constants.KEY_NOTI_MARKETING, isMKT);
        // commit() writes synchronously, so the flag is stored before the FingerPush request
        // starts; the ApplySharedPref suppression permits this.
        spPushEditor.commit();

        // The server result is only logged, so the local "Y"/"N" stays saved even when onError
        // fires.
        FingerPushManager.getInstance(mContext)
            .setAdvertisePushEnable(mkt, object : NetworkUtility.ObjectListener {
                override fun onError(code: String?, message: String?) {
                    LogUtil.e("FingerPush", "FingerPush setAdvertisePushEnable onError code : " + code + " || message : " + message)
                }

                override fun onComplete(code: String?, message: String?, data: JSONObject?) {
                    LogUtil.e("FingerPush","FingerPush setAdvertisePushEnable onComplete code : " + code + " || message : " + message)
                }
            })
    }
}
