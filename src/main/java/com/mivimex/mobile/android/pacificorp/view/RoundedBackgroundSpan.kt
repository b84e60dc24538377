package com.mivimex.mobile.android.pacificorp.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws its text at [textSizePx] on a rounded background of [backgroundColor], like a count
 * badge. The text keeps the colour given by the other spans on the same range.
 */
class RoundedBackgroundSpan(private val backgroundColor: Int, private val textSizePx: Float) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return badgePaint(paint).measureText(text, start, end).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textPaint = badgePaint(paint)
        val width = textPaint.measureText(text, start, end)
        // The badge is centred on the line, as tall as its own text.
        val height = textPaint.descent() - textPaint.ascent()
        val centerY = (top + bottom) / 2f
        val rect = RectF(x, centerY - height / 2, x + width, centerY + height / 2)
        val background = Paint(paint).apply {
            color = backgroundColor
            isAntiAlias = true
        }
        canvas.drawRoundRect(rect, height / 2, height / 2, background)
        canvas.drawText(text ?: "", start, end, x, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    private fun badgePaint(paint: Paint) = Paint(paint).apply { textSize = textSizePx }
}
