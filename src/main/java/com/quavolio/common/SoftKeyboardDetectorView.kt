package com.quavolio.common

import android.content.Context
import android.view.View

/**
 * A full-screen view that tells from its height when the soft keyboard shows or hides: the window
 * shrinks by more than a quarter of its full height while the keyboard shows.
 */
class SoftKeyboardDetectorView(context: Context) : View(context) {

    interface OnShownKeyboardListner {
        fun onShowSoftKeyboard()
    }

    interface OnHiddenKeyboardListner {
        fun onHiddenSoftKeyboard()
    }

    private var onShownKeyboard: OnShownKeyboardListner? = null
    private var onHiddenKeyboard: OnHiddenKeyboardListner? = null
    private var fullHeight = 0
    private var keyboardShown = false

    fun setOnShownKeyboard(listener: OnShownKeyboardListner) {
        onShownKeyboard = listener
    }

    fun setOnHiddenKeyboard(listener: OnHiddenKeyboardListner) {
        onHiddenKeyboard = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new width (rotation) starts the full height anew.
        if (w != oldw) {
            fullHeight = 0
        }
        fullHeight = maxOf(fullHeight, h)
        val shown = fullHeight - h > fullHeight / 4
        if (shown != keyboardShown) {
            keyboardShown = shown
            if (shown) onShownKeyboard?.onShowSoftKeyboard() else onHiddenKeyboard?.onHiddenSoftKeyboard()
        }
    }
}
