/*
 * A ClickableSpan that runs its callback on click, and either keeps the default link styling or
 * draws the text with no underline and an optional colour.
 */
package com.mivimex.mobile.android.pacificorp.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickHandler(
    private val handler: () -> Unit,
    private val drawUnderline: Boolean,
    private val color: Int?
) : ClickableSpan() {
    override fun onClick(widget: View) {
        handler.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        if (drawUnderline) {
            super.updateDrawState(ds)
        } else {
            // The colour is applied only when there is no underline; a null color keeps the
            // paint's current colour.
            ds.isUnderlineText = false
            if (color != null) {
                ds.color = color
            }
        }
    }
}
