/*
 * Touch events build an ordered list of distinct cells. onDraw joins them with lines in that order
 * and fills their dots with the line colour. Cell centres sit in the middles of the view's thirds,
 * so the grid stretches with the view's width and height. The listener receives a copy of the
 * list, so clearing the grid afterwards leaves what it got unchanged.
 */
package com.bradaren.locks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A 3x3 grid of dots. A drag joins the dots it passes; on release the joined cells go to the
 * listener, with simplePattern as their numbers 1-9 counted row by row, and the grid clears.
 */
class MaterialLockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Row and column run 0..2; as a data class, contains() compares cells by value.
     */
    data class Cell(val row: Int, val column: Int)

    open class OnPatternListener {
        open fun onPatternDetected(pattern: List<Cell>, simplePattern: String) {}
    }

    private var listener: OnPatternListener? = null
    private val pattern = ArrayList<Cell>()
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(63, 81, 181)
        strokeWidth = 12f
    }

    fun setOnPatternListener(listener: OnPatternListener) {
        this.listener = listener
    }

    /**
     * E.g. for a 300 px wide view, column 0 is centred at 50 and column 2 at 250.
     */
    private fun centerX(cell: Cell) = (cell.column + 0.5f) * width / 3

    private fun centerY(cell: Cell) = (cell.row + 0.5f) * height / 3

    /** Only a touch near a dot's centre takes it, so a diagonal drag can pass between dots. */
    private fun cellAt(x: Float, y: Float): Cell? {
        // Picks the third the point falls in, e.g. y = 250 in a 300 px high view gives row 2. The
        // radius is a sixth of the smaller side, so in a 300 x 300 view a touch must land within
        // 50 px of that cell's centre.
        val cell = Cell((3 * y / height).toInt(), (3 * x / width).toInt())
        if (cell.row !in 0..2 || cell.column !in 0..2) return null
        val dx = x - centerX(cell)
        val dy = y - centerY(cell)
        val radius = minOf(width, height) / 6f
        return if (dx * dx + dy * dy <= radius * radius) cell else null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val cell = cellAt(event.x, event.y)
                // A cell already joined is not taken again, so each digit appears at most once in
                // simplePattern.
                if (cell != null && !pattern.contains(cell)) {
                    pattern.add(cell)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (pattern.isNotEmpty()) {
                    // Each cell's number is row * 3 + column + 1, e.g. Cell(1, 2) is 6, so a drag
                    // from top-left through the centre to bottom-right gives "159".
                    val simplePattern = pattern.joinToString("") { (it.row * 3 + it.column + 1).toString() }
                    listener?.onPatternDetected(ArrayList(pattern), simplePattern)
                }
                // The grid clears on every release, whether or not a pattern was sent.
                pattern.clear()
                invalidate()
            }
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to the view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Lines are drawn before the dots so the dots sit on top of them.
        for (i in 1 until pattern.size) {
            canvas.drawLine(centerX(pattern[i - 1]), centerY(pattern[i - 1]), centerX(pattern[i]), centerY(pattern[i]), linePaint)
        }
        for (row in 0..2) {
            for (column in 0..2) {
                val cell = Cell(row, column)
                val paint = if (pattern.contains(cell)) linePaint else dotPaint
                // The dot radius is an eighteenth of the smaller side, e.g. about 16.7 px in a 300
                // px view.
                canvas.drawCircle(centerX(cell), centerY(cell), minOf(width, height) / 18f, paint)
            }
        }
    }
}
