/*
 * Shows a full-screen dialog with a permission-request layout and a single submit button. The
 * caller builds it, may set an IDialogPermissionReqResultListener, then calls dialogShow, which
 * inflates the view, styles the window and shows it. Touch-outside and key events cannot close it.
 * From within the dialog, only the submit button closes it, after reporting 0 to the listener.
 */
package com.quavolio.ticket

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.quavolio.common.CommonLogic

/**
 * The AppCompat no-action-bar light theme is applied through the Dialog constructor.
 */
class DialogPermissionReq(mContext : Context) : Dialog(mContext, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) {

    internal var mContext: Context = mContext
    private var cLogic: CommonLogic? = null

    private var btn_submit: View? = null

    companion object {
        val DIALOG_PERMISSION_CHECK_SHOW = 0
    }

    var iDialogPermissionReqResultListener: IDialogPermissionReqResultListener? = null
    fun setDialogPermissionReqResultListener(listener: IDialogPermissionReqResultListener) {
        this.iDialogPermissionReqResultListener = listener
    }

    init {
         // Stretching the window to match the parent in both directions lets the layout cover the
         // whole screen.
         this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (cLogic == null) {
            cLogic = CommonLogic(mContext)
        }
    }

    fun dialogShow() {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.view_dialog_permission_req, null)

        // Setup
        btn_submit = view.findViewById<View>(R.id.btn_submit)
        btn_submit!!.setOnClickListener {
            // The listener is told first, then the dialog dismisses itself if it is still showing;
            // with no listener set, the call is skipped.
            iDialogPermissionReqResultListener?.onDialogPermissionReqResult(0)
            if (isShowing) {
                dismiss()
            }
        }

        // requestWindowFeature must run before content is set, so it comes after the view is
        // inflated but before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))

        // statusBarColor exists only from Lollipop (API 21) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (window != null) {
                window!!.statusBarColor = Color.BLACK
            }
        }

        setContentView(view)

        setCanceledOnTouchOutside(false)
        // The empty listener means a cancel, if one happens, has no extra effect.
        setOnCancelListener { }
        // Swallow every key event so the dialog cannot be dismissed with Back
        setOnKeyListener { dialog, keyCode, event ->
            true
        }
        show()
    }

    interface IDialogPermissionReqResultListener {
        fun onDialogPermissionReqResult(gubun : Int)
    }

}
