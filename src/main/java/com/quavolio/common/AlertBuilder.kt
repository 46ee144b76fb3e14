/*
 * Builds and shows AlertDialogs the user cannot cancel, whose buttons run caller-supplied
 * callbacks and then dismiss the dialog; both methods silently do nothing when the context is
 * null.
 */
package com.quavolio.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.quavolio.ticket.R

object AlertBuilder {

    /**
     * 마케팅 알람 권한 설정 대화창
     */
    fun showMarketingAlarmPermissionDialog(
        context: Context?,
        doingAccept: () -> Unit,
        doingCancel: () -> Unit,
        isOnOff: Boolean,
    ) {
        // isOnOff true gives a message saying push is currently on and asks the user to switch it
        // OFF; false gives the opposite pair.
        val alarmOnOff = if (isOnOff) "켜진" else "꺼진"

        val alarmStateChange = if (isOnOff) {
            "OFF로"
        } else {
            "ON 으로"
        }

        context?.let {
            // With setCancelable(false), back presses and outside taps leave the dialog open, so
            // only the two buttons close it.
            val alertDialog = AlertDialog.Builder(context)
                .setTitle("알림")
                .setMessage(
                    "[권한설정알림]\n현재 푸시수신이 $alarmOnOff 상태입니다.\n\n디바이스의 설정 > 앱 > ${
                        context.getString(
                            R.string.app_name
                        )
                    } > 알림을 $alarmStateChange 설정 변경 해주시기 바랍니다."
                )
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.msg_go_permission)) { dialog, _ ->
                    doingAccept()
                    dialog.dismiss()
                }
                .setNegativeButton(context.getString(R.string.dialog_button_cancel)) { dialog, _ ->
                    doingCancel()
                    dialog.dismiss()
                }
                .create()

            alertDialog.show()
        }
    }

    /**
     * 사용자 확인 대화창
     */
    fun showConfirmDialog(
        context: Context?,
        msg: String,
        doingAccept: (() -> Unit)?,
        doingCancel: (() -> Unit)?,
    ) {
        context?.let {
            val builder = AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.title_alertdialog))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialog_button_ok)) { dialog, _ ->
                    doingAccept?.invoke()
                    // When doingAccept is null, the confirm button still appears and only
                    // dismisses the dialog.
                    dialog.dismiss()
                }

            // The cancel button is added only when doingCancel is non-null, so passing null yields
            // a single-button dialog.
            doingCancel?.let {
                builder.setNegativeButton(context.getString(R.string.dialog_button_cancel)) { dialog, _ ->
                    doingCancel.invoke()
                    dialog.dismiss()
                }
            }

            val alertDialog = builder.create()
            alertDialog.show()
        }
    }
}
