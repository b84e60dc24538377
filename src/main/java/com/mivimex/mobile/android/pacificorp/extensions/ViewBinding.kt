package com.mivimex.mobile.android.pacificorp.extensions

import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField

/**
 * Keeps the text of the view in step with the given [ObservableField].
 */
fun TextView.bind(source: ObservableField<CharSequence>) {
    // Copies the current value first; the callback only covers later changes.
    text = source.get()
    source.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            text = (sender as ObservableField<CharSequence>).get()
        }
    })
}

/**
 * Keeps the switch and the given [ObservableField] in step in both directions.
 */
fun SwitchCompat.bind(source: ObservableField<Boolean>) {
    // A null field shows as unchecked.
    isChecked = source.get() ?: false
    source.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val field = sender as ObservableField<Boolean>
            // Only writes on a real difference, so the checked-change listener below does not echo
            // it back.
            if (field.get() ?: false != isChecked) {
                isChecked = field.get() ?: false
            }
        }
    })
    setOnCheckedChangeListener { _, b ->
        if (source.get() != b) {
            source.set(b)
        }
    }
}
