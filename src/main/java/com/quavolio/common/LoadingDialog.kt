/*
 * A dialog with a transparent style that shows a single image centred horizontally. setLayout must
 * run before show, because show reads the image's drawable and starts it when it is Animatable,
 * such as a frame animation.
 */
package com.quavolio.common

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Animatable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.quavolio.ticket.R

class LoadingDialog(context: Context) : Dialog(context, R.style.TransparentProgressDialog) {

    private var iv: ImageView? = null

    init {
        val windowAttributes = window!!.attributes
        // The gravity is applied to a copy of the window attributes, so it is written back on the
        // next line.
        windowAttributes.gravity = Gravity.CENTER_HORIZONTAL
        window!!.attributes = windowAttributes
        setTitle(null)
        setOnCancelListener(null)
    }

    fun setLayout(resource: Int) {
        val layout = LinearLayout(context)
        iv = ImageView(context)
        iv!!.setImageResource(resource)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(iv, params)
        addContentView(layout, params)
    }

    /**
     * iv is null until setLayout has been called, so show() before that throws at the !! on iv.
     */
    override fun show() {
        super.show()
        val frameAnimation = iv!!.drawable
        if (frameAnimation is Animatable) {
            frameAnimation.start();
        }
    }
}
