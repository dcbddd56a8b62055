/*
 * Runs a once-a-second countdown on a text view, disabling the view while it runs and restoring
 * its original text at the end.
 */
package com.example.totomohiro.hnstudy.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Counts down on a "get code" text view: it is disabled and shows the seconds left, then gets its
 * first text back and can be tapped again.
 */
class CountDownTimerUtils(private val view: TextView?, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {

    /**
     * Captured at construction, so the view must already show its idle text when the timer is
     * made.
     */
    private val text: CharSequence? = view?.text

    override fun onTick(millisUntilFinished: Long) {
        view?.isClickable = false
        view?.isEnabled = false
        // Rounds up: 59,400 ms left gives (59400 + 999) / 1000 = 60, so it shows "60s", and 1 ms
        // left still shows "1s" rather than "0s".
        view?.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        view?.text = text
        view?.isClickable = true
        view?.isEnabled = true
    }
}
