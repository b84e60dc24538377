/*
 * Switches an EditText background between the error and default drawables, based on the flag.
 */
package com.mivimex.mobile.android.pacificorp.extensions

import android.widget.EditText

import com.mivimex.mobile.android.pacificorp.R

fun EditText.setInErrorState(errorState: Boolean) {
    setBackgroundResource(if (errorState) R.drawable.edittext_error else R.drawable.edittext_default)
}
