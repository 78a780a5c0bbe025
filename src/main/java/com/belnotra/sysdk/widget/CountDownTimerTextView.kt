/*
 * Runs one 60-second countdown at a time. Starting it disables the view and shows the seconds left
 * on each tick, and finishing it re-enables the view. release stops the timer early.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * "Get code" button: disabled with a seconds countdown after a code was sent.
 */
class CountDownTimerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private var timer: CountDownTimer? = null

    fun startCountDown() {
        // Cancelling first means a repeated start restarts from 60 instead of running two timers.
        release()
        isEnabled = false
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = "${millisUntilFinished / 1000}s后重新获取"
            }

            override fun onFinish() {
                isEnabled = true
                text = "重新获取"
            }
        }.start()
    }

    fun release() {
        timer?.cancel()
        timer = null
    }
}
