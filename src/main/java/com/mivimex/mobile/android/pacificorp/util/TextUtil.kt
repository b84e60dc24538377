package com.mivimex.mobile.android.pacificorp.util

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView

class TextUtil {
    companion object {
        /**
         * Makes a substring within a TextView clickable, using a ClickableSpan that
         * feeds click events back to a specific handler
         *
         * @param tv the TextView containing the substring
         * @param subString the substring that will be clickable
         * @param handler the function called when the substring is clicked
         */
        fun setClickableLink(
            tv: TextView,
            subString: String,
            handler: () -> Unit,
            drawUnderline: Boolean = false,
            color: Int? = null
        ) {
            val text = tv.text
            // Only the first occurrence is linked. If subString is absent, start is -1 and setSpan
            // throws.
            val start = text.indexOf(subString)
            val end = start + subString.length

            val ss = SpannableString(text)

            val clickableSpan = ClickHandler(handler, drawUnderline, color)

            ss.setSpan(
                clickableSpan,
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )


            tv.linksClickable = true
            tv.isClickable = true
            // LinkMovementMethod routes touches to ClickableSpans; without it onClick never fires.
            tv.movementMethod = LinkMovementMethod.getInstance()

            // The span exists only on this copy, so the copy must be set back on the view.
            tv.text = ss
        }
    }
}
