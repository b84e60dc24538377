/*
 * An AppBarLayout inflates its own app bar layout and exposes its title, an optional text button
 * and the toolbar. During construction the layout is inflated first, because the title and button
 * properties look up their text views by id on every access. XML attributes are then copied into
 * those properties. A blank or null button text hides the button.
 */
package com.mivimex.mobile.android.pacificorp.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.mivimex.mobile.android.pacificorp.R

class PacBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppBarLayout(context, attrs) {
    var toolbar: Toolbar? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.app_bar, this, true)

        toolbar = findViewById(R.id.toolBar) as Toolbar?

        if (null != attrs) {
            context.obtainStyledAttributes(attrs, R.styleable.PacBar, 0, 0)
                .apply {
                    // Indices into the PacBar styleable: 1 is the title, 0 the button text
                    titleText = getText(1) ?: ""
                    buttonText = getText(0) ?: ""
                }.recycle()
        }
    }

    var titleText : CharSequence
        get() {
            return findViewById<TextView>(R.id.toolbarTitle).text
        }
        set(value) {
            findViewById<TextView>(R.id.toolbarTitle).text = value
        }

    var buttonText : CharSequence?
        get() {
            return findViewById<TextView>(R.id.toolbarButton).text
        }
        set(value) {
            findViewById<TextView>(R.id.toolbarButton).text = value

            // Empty or whitespace-only text, such as " ", hides the button with GONE so it takes
            // no space.
            if (null == value || value.isBlank())
                findViewById<TextView>(R.id.toolbarButton).visibility = View.GONE
            else {
                findViewById<TextView>(R.id.toolbarButton).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbarButton).text = buttonText
            }
        }

    /**
     * The listener is attached even while the button is hidden.
     */
    fun setButtonOnClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.toolbarButton).setOnClickListener(listener)
    }
}
