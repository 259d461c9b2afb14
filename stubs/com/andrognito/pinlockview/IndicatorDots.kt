// Stand-in for com.andrognito.pinlockview (PinLockView library): a plain keypad, see README.
package com.andrognito.pinlockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

// Draws one circle per PIN digit; the first filledCount circles are filled.
class IndicatorDots @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var pinLength = 4
    private var filledCount = 0

    private val dotSize = 16 * resources.displayMetrics.density
    private val dotSpacing = 12 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = Color.DKGRAY
        paint.strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setPinLength(pinLength: Int) {
        this.pinLength = pinLength
        if (filledCount > pinLength) {
            filledCount = pinLength
        }
        requestLayout()
        invalidate()
    }

    fun updateDots(count: Int) {
        filledCount = count
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = pinLength * dotSize + (pinLength + 1) * dotSpacing
        val height = dotSize + 2 * dotSpacing
        setMeasuredDimension(
            resolveSize(width.toInt(), widthMeasureSpec),
            resolveSize(height.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = dotSize / 2
        val rowWidth = pinLength * dotSize + (pinLength - 1) * dotSpacing
        var cx = (width - rowWidth) / 2 + radius
        val cy = height / 2f
        for (i in 0 until pinLength) {
            paint.style = if (i < filledCount) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(cx, cy, radius - paint.strokeWidth, paint)
            cx += dotSize + dotSpacing
        }
    }
}
