/*
 * Drop-down picker button that lists OptionItem rows, each with a title and two subtitles, in a
 * bottom sheet. Each tap inflates a fresh sheet and binds the items through an ArrayAdapter that
 * highlights and ticks the row at currentItem. A row tap stores the index, shows that item's title
 * on the button, closes the sheet and then notifies the listener. The button otherwise shows a
 * default text, taken from the XML text or a fixed prompt.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;

public class TypefaceCustomBox extends TypefaceButton implements View.OnClickListener {
    /**
     * Index of the chosen OptionItem, or -1 for none. The adapter compares each row position
     * against it to decide which row is highlighted.
     */
    private int currentItem;
    private String defaultText;
    private String promptTitle;

    private OptionItem[] items;
    private OnItemSelectedListener listener;
    /**
     * Last sheet opened, kept so dismiss() can close it.
     */
    private BottomSheetDialog dialog;

    public TypefaceCustomBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_black, 0);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (getText() != null && getText().length() > 0) {
            setDefaultText(getText().toString());
        } else {
            setDefaultText("Select One");
        }
        clearSelection();
    }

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
     * -1 switches to a fixed account prompt and clears the index. Any other value must index into
     * items; for example, 0 makes items[0].title the default text and highlights row 0.
     */
    public void setItems(OptionItem[] items, int setCurrentItem) {
        this.items = items;

        if (setCurrentItem == -1) {
            setDefaultText("Select Account");
            clearSelection();
        } else {
            setDefaultText(items[setCurrentItem].title);
            currentItem = setCurrentItem;
        }
    }

    public void setItems(OptionItem[] items) {
        this.items = items;
    }

    public void setDefaultText(String text) {
        defaultText = text;
        setText(defaultText);
    }

    /**
     * Restores the default text but keeps currentItem, so the next sheet still highlights the
     * earlier row.
     */
    public void selectNone() {
        setText(defaultText);
    }

    @Override
    public void onClick(View v) {
        // A new sheet on every tap, so it always reflects the current items, title and selection.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        this.dialog = dialog;
        // Inflated without a parent because setContentView attaches it to the sheet below.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottomsheet_layout, null);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        // A null prompt shows an empty title.
        titleText.setText(promptTitle == null ? "" : promptTitle);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        // The cancel button only closes the sheet; the selection and listener are untouched.
        cancelButton.setOnClickListener(v1 -> dialog.dismiss());

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Layout resource 0 is passed because getView inflates its own row layout.
        final ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(getContext(), 0, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are reused, and every field is set below, so a reused row shows no
                // stale data.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_custom_option_box, parent, false);
                }

                TextView title = (TextView) convertView.findViewById(R.id.title);
                TextView subtitle1 = (TextView) convertView.findViewById(R.id.subtitle1);
                TextView subtitle2 = (TextView) convertView.findViewById(R.id.subtitle2);
                ImageView tickImage = (ImageView) convertView.findViewById(R.id.tickImage);

                OptionItem item = getItem(position);
                title.setText(item.title);
                subtitle1.setText(item.subtitle1);
                subtitle2.setText(item.subtitle2);

                // Both branches set the background and the tick, since a recycled row may carry
                // the other state.
                if (position == currentItem) {
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_blue));
                    tickImage.setVisibility(View.VISIBLE);
                } else {
                    convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    tickImage.setVisibility(View.GONE);
                }

                return convertView;
            }
        };
        listView.setAdapter(adapter);

        // The index and text are updated first, then the sheet closes, then the listener is told,
        // so the listener sees the new title on the button.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            currentItem = position;
            setText(items[currentItem].title);
            dialog.dismiss();

            if (listener != null) {
                try {
                    listener.onItemSelected(currentItem);
                } catch (Exception e) {
                    // Exceptions from the listener are logged so they do not escape the row click.
                    Log.e("DEBUG", "Could not notify listener.");
                }
            }
        });

        dialog.setContentView(view);

        try {
            // A failure to show is logged and swallowed instead of propagating from the click.
            dialog.show();
        } catch (Exception e) {
            Log.e("DEBUG", "Failed to display bottom sheet dialog");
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

    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    /**
     * Plain data holder for one row; its title also becomes the button text when the row is
     * chosen.
     */
    public static class OptionItem {
        public String title;
        public String subtitle1;
        public String subtitle2;

        public OptionItem(String title, String subtitle1, String subtitle2) {
            this.title = title;
            this.subtitle1 = subtitle1;
            this.subtitle2 = subtitle2;
        }
    }
}
