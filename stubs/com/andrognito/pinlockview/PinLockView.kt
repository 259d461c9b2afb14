// Stand-in for com.andrognito.pinlockview (PinLockView library): a plain keypad, see README.
package com.andrognito.pinlockview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space

// A keypad of plain Buttons: rows 1-2-3, 4-5-6, 7-8-9 and (blank)-0-DEL.
class PinLockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var pin = ""
    private var pinLength = 4
    private var listener: PinLockListener? = null
    private var indicatorDots: IndicatorDots? = null

    init {
        orientation = LinearLayout.VERTICAL
        val keys = arrayOf(
            arrayOf("1", "2", "3"),
            arrayOf("4", "5", "6"),
            arrayOf("7", "8", "9"),
            arrayOf("", "0", "DEL")
        )
        for (row in keys) {
            val rowLayout = LinearLayout(context)
            rowLayout.orientation = LinearLayout.HORIZONTAL
            for (key in row) {
                val cell: View
                if (key.isEmpty()) {
                    cell = Space(context)
                } else {
                    val button = Button(context)
                    button.text = key
                    if (key == "DEL") {
                        button.setOnClickListener { deleteDigit() }
                    } else {
                        button.setOnClickListener { addDigit(key) }
                    }
                    cell = button
                }
                rowLayout.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(rowLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun setPinLockListener(listener: PinLockListener) {
        this.listener = listener
    }

    fun setPinLength(pinLength: Int) {
        this.pinLength = pinLength
    }

    fun attachIndicatorDots(indicatorDots: IndicatorDots?) {
        this.indicatorDots = indicatorDots
        indicatorDots?.updateDots(pin.length)
    }

    fun resetPinLockView() {
        pin = ""
        indicatorDots?.updateDots(0)
        listener?.onEmpty()
    }

    private fun addDigit(digit: String) {
        if (pin.length >= pinLength) {
            return
        }
        pin += digit
        indicatorDots?.updateDots(pin.length)
        listener?.onPinChange(pin.length, pin)
        if (pin.length == pinLength) {
            listener?.onComplete(pin)
        }
    }

    private fun deleteDigit() {
        if (pin.isEmpty()) {
            return
        }
        pin = pin.substring(0, pin.length - 1)
        indicatorDots?.updateDots(pin.length)
        listener?.onPinChange(pin.length, pin)
        if (pin.isEmpty()) {
            listener?.onEmpty()
        }
    }
}
