/*
 * Turns a button into a drop-down picker. Tapping it opens a single-choice AlertDialog that lists
 * the items. Picking an entry shows that entry's text on the button, stores its index and notifies
 * the registered listener. The button otherwise shows a default text, taken from the XML text or a
 * fixed prompt. The dialog is rebuilt from the current items array and selected index on every
 * click, so setItems and setPrompt take effect on the next tap.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;

public class TypefaceComboBox extends TypefaceButton implements View.OnClickListener {
    /**
     * Index into items of the chosen entry, or -1 when nothing is chosen. It is passed to the
     * dialog as the checked row, so -1 opens the list with no row checked.
     */
    private int currentItem;
    private String defaultText;
    private String promptTitle;

    private CharSequence[] items;
    private OnItemSelectedListener listener;
    private AlertDialog dialog;

    public TypefaceComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_black, 0);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Text given in the layout becomes the default text; otherwise the fixed prompt is shown.
        if (getText() != null && getText().length() > 0) {
            setDefaultText(getText().toString());
        } else {
            setDefaultText("Select One");
        }
        // Starts with no selection, so the first dialog has no row checked.
        clearSelection();
    }

    /**
     * Only resets the index; the button keeps its current text, so pair it with selectNone to show
     * the default text again.
     */
    public void clearSelection() {
        currentItem = -1;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setPrompt(String title) {
        promptTitle = title;
    }

    /**
     * setCurrentItem must be a valid index into items. For example, 2 with three items makes
     * items[2] both the default text and the checked row.
     */
    public void setItems(CharSequence[] items, int setCurrentItem) {
        setItems(items);

        setDefaultText(items[setCurrentItem].toString());
        currentItem = setCurrentItem;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setDefaultText(String text) {
        defaultText = text;
        setText(defaultText);
    }

    /**
     * Restores the default text but leaves currentItem alone, so the next dialog still checks the
     * earlier choice.
     */
    public void selectNone() {
        setText(defaultText);
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(TypefaceComboBox.this.getContext(), R.style.PacAppTheme_Dialog);
        builder.setSingleChoiceItems(items, currentItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The index and button text are updated before the listener runs, so the listener
                // sees the new text.
                currentItem = position;
                setText(items[currentItem]);
                dialog.dismiss();

                if (listener != null) {
                    try {
                        listener.onItemSelected(currentItem);
                    } catch (Exception e) {
                        dialog.dismiss();
                        Log.e("ifdebug", "Could not notify listener.");
                    }
                }
            }

        });

        // The title and items are applied on each click, so the latest setPrompt value is used.
        builder.setTitle(promptTitle);

        // Kept in a field so dismiss() can close the most recent dialog.
        dialog = builder.create();

        // A failure to show is logged and swallowed, so the click does not propagate the
        // exception.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to display dialog");
        }
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * When enabled, shows a light background and the down arrow. When disabled, the background is
     * transparent and every compound drawable is removed.
     */
    @Override
    public void setEnabled(boolean isEnabled) {

        super.setEnabled(isEnabled);

        if (isEnabled) {
            setBackgroundResource(R.color.divider_light);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_black, 0);
        } else {
            setBackgroundResource(R.color.transparent);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Receives the index into the items array of the entry the user picked.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }
}
