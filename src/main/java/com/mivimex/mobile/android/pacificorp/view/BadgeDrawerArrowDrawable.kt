package com.mivimex.mobile.android.pacificorp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

class BadgeDrawerArrowDrawable(val context: Context) : DrawerArrowDrawable(context) {
    private val SIZE_FACTOR = 0.20F
    private val HALF_SIZE_FACTOR = SIZE_FACTOR / 2

    /**
     * Setting this does not redraw; the drawable must be invalidated for the dot to appear or
     * vanish.
     */
    var badgeEnabled = false

    private var backgroundPaint: Paint = Paint().apply {
        color = Color.RED
        isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        if (!badgeEnabled) {
            return
        }

        // With 100x100 bounds the center is (90, 10) and the radius 10, so the dot touches
        // the top and right edges.
        val bounds = bounds

        // Badge dot near the top-right corner of the drawer icon
        canvas.drawCircle(
            bounds.width() * (1 - HALF_SIZE_FACTOR),
            bounds.height() * (HALF_SIZE_FACTOR),
            bounds.width() * (HALF_SIZE_FACTOR),
            backgroundPaint
        )
    }
}
