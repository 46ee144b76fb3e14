package com.quavolio.common

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quavolio.ticket.databinding.ViewSnackbarBinding

/**
 * Shows view_snackbar with a message at the bottom of the frame that holds the given view, and
 * removes it after DURATION_MS.
 */
class SnackBarUtil private constructor(private val parent: ViewGroup, message: String, listener: View.OnClickListener?) {

    private val binding = ViewSnackbarBinding.inflate(LayoutInflater.from(parent.context), parent, false)

    init {
        binding.tvSample.text = message
        listener?.let { binding.root.setOnClickListener(it) }
    }

    fun show() {
        parent.addView(
            binding.root,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        binding.root.postDelayed({ parent.removeView(binding.root) }, DURATION_MS)
    }

    companion object {
        private const val DURATION_MS = 3000L

        fun make(view: View, message: String, listener: View.OnClickListener?): SnackBarUtil {
            // The nearest FrameLayout, the view itself or an ancestor, lays the bar over the content.
            var frame: View = view
            while (frame !is FrameLayout && frame.parent is View) {
                frame = frame.parent as View
            }
            return SnackBarUtil(frame as ViewGroup, message, listener)
        }
    }
}
