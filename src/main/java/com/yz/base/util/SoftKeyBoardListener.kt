/*
 * Hides or shows the soft keyboard through the view's InputMethodManager; a missing manager makes
 * either call do nothing.
 */
package com.yz.base.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftKeyBoardListener {

    @JvmStatic
    fun hideSoftKeyboard(view: View?) {
        view ?: return
        // Hiding works against the window that holds the view, found by its window token.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    @JvmStatic
    fun showKeyboard(view: EditText) {
        // Both flags are set first because requestFocus does nothing for a view that cannot take
        // focus, and the keyboard opens for the focused field.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
