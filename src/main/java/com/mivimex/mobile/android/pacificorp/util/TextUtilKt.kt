/*
 * A receiver-style wrapper that forwards to TextUtil.setClickableLink, taking the handler last so
 * callers can pass a trailing lambda.
 */
@file:JvmName("TextUtilKt")

package com.mivimex.mobile.android.pacificorp.util

import android.widget.TextView

fun TextView.setClickableLink(
    link: String,
    underline: Boolean = false,
    color: Int? = null,
    handler: () -> Unit
) {
    TextUtil.setClickableLink(this, link, handler, underline, color)
}
