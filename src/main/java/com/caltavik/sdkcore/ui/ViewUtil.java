/*
 * Static helpers for Android views: unit conversion between dp and pixels, theme lookups, list
 * sizing, view ids, and a family of modal dialogs built on the core_dialog layout. The theme
 * helpers read attributes from R.style.IfactorTheme, and the colour helpers resolve an attribute
 * to a resource id first and then to a colour. Every dialog factory follows the same sequence:
 * create, make non-cancelable, colour the buttons, inflate the layout, fill the title and message,
 * attach listeners, show, and record the dialog in a shared static list. Button listeners dismiss
 * and unrecord their dialog, while dismissActiveDialogs closes everything still recorded. Colours
 * set through the three text-colour setters apply to every dialog built afterwards.
 */
package com.caltavik.sdkcore.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.widget.CustomErrorEditText;
import com.caltavik.sdkcore.validation.AbstractValidator;
import com.caltavik.sdkcore.validation.Validate;
import com.rey.material.app.Dialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

public final class ViewUtil {
    /**
     * Holds each dialog shown by the factories until one of its buttons closes it or
     * dismissActiveDialogs runs. A dialog is added only after show() returns, so one that fails to
     * show is never recorded.
     */
    private static List<Dialog> activeDialogs = new ArrayList<>();
    /**
     * The three colours below start at 0, and 0 means "leave the layout's colour". A fully
     * transparent colour, whose value is 0, therefore cannot be applied through these setters.
     */
    private static int linkTextColor;
    private static int titleTextColor;
    private static int messageTextColor;
    /**
     * Starts at 1 so the first id handed out by generateViewId is 1. The value 0 is never
     * returned.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // View.setBackground only exists from API 16 (JELLY_BEAN), so older devices fall back to
        // the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Use dpToPx(Context, float) instead. This is left for old API. It loses precision.
     *
     * @param context This is the context to retrieve and dpi from.
     * @param dp      The actual number of dps to convert to pixels.
     * @return the number of pixels as an int. This value is rounded
     */
    @Deprecated
    public static int dpToPx(Context context, int dp) {
        // Scales by the horizontal physical dpi over 160 rather than by the logical density. For
        // example, xdpi 320 and dp 10 gives round(10 * 2) = 20. A null context yields 0.
        if (context != null)
            return Math.round((float) dp * ((float) context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        else return 0;
    }

    /**
     * @param context This is the context to retrieve and dpi from.
     * @param dp      The actual number of dps to convert to pixels.
     * @return the number of pixels as a float value. This value has the best accuracy.
     */
    public static float dpToPx(Context context, float dp) {
        // applyDimension uses the display's logical density, so on a density-2 screen 10 dp
        // becomes 20.0 px. A null context yields 0.
        if (context != null)
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        else return 0;
    }

    /**
     * Use pxToDp(Context, float) instead. This is left for old API. It loses precision.
     *
     * @param context The context which to get dpi from.
     * @param px      The actual number of pixels which to convert to dps.
     * @return The rounded number of dps.
     */
    @Deprecated
    public static int pxToDp(Context context, int px) {
        // This is the inverse of the int dpToPx and uses the same xdpi / 160 factor. For example,
        // 25 px at xdpi 320 gives round(12.5) = 13.
        if (context != null)
            return Math.round(((float) px) / ((float) context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        else return 0;
    }

    /**
     * @param context The context which to get dpi from.
     * @param px      The actual number of pixels which to convert to dps.
     * @return A float value of dps.
     */
    public static float pxToDp(Context context, float px) {
        // The float variant of the xdpi-based conversion, without rounding: 25 px at xdpi 320
        // gives 12.5.
        if (context != null)
            return px / ((float) context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        else return 0;
    }

    /**
     * Resolves the attribute against the fixed style R.style.IfactorTheme, not the context's
     * current theme. An attribute that is absent or not a colour yields the default 0.
     */
    public static int getColorFromAttr(Context context, int attrId) {
        if (context != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(R.style.IfactorTheme, new int[]{attrId});
            int color = a.getColor(0, 0);
            // The TypedArray is a pooled system object and must be recycled after use. The value
            // is copied out first.
            a.recycle();
            return color;
        } else {
            return 0;
        }
    }

    /**
     * Returns the resource id the attribute points at, or 0 if it is absent or holds an inline
     * value instead of a reference. The colour setters below depend on this id being non-zero.
     */
    public static int getResourceIdFromAttr(Context context, int attrId) {
        if (context != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(R.style.IfactorTheme, new int[]{attrId});
            int resourceId = a.getResourceId(0, 0);
            a.recycle();
            return resourceId;
        } else {
            return 0;
        }
    }

    /**
     * Returns null both for a null context and for an attribute with no drawable.
     */
    public static Drawable getDrawableFromAttr(Context context, int attrId) {
        if (context != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(R.style.IfactorTheme, new int[]{attrId});
            Drawable drawable = a.getDrawable(0);
            a.recycle();
            return drawable;
        } else {
            return null;
        }
    }

    /**
     * The attribute must reference a colour resource. An id of 0 makes ContextCompat.getColor
     * throw Resources.NotFoundException. MULTIPLY keeps the drawable's shading while tinting it.
     */
    public static void setColorFilterFromAttr(Context context, Drawable drawable, int attrId) {
        if (context != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, getResourceIdFromAttr(context, attrId)), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Works like the Drawable overload, but the filter is held by the ImageView, so the drawable
     * itself is left unfiltered.
     */
    public static void setColorFilterFromAttr(Context context, ImageView imageView, int attrId) {
        if (context != null) {
            imageView.setColorFilter(ContextCompat.getColor(context, getResourceIdFromAttr(context, attrId)), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The attribute must reference a colour resource, as in setColorFilterFromAttr.
     */
    public static void setTextColorFromAttr(Context context, TextView textView, int attrId) {
        if (context != null) {
            textView.setTextColor(ContextCompat.getColor(context, getResourceIdFromAttr(context, attrId)));
        }
    }

    /**
     * Shows a dialog with a single fixed "Ok" button. Because it is non-cancelable, back and
     * outside taps do not close it, and only the button can. Any exception during construction is
     * logged and no dialog is shown.
     */
    public static void createOkDialog(Context context, String title, String message, final PositiveActionCallback okClicked) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            // The layout must be set before setUpTitleAndMessage, because that method looks up the
            // title and message views inside it.
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            mDialog.positiveAction("Ok");
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the dismiss, so it still sees the dialog on screen.
                    // A null callback just closes the dialog.
                    if (okClicked != null)
                        okClicked.onPositiveActionClicked();
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
            Log.d("EXCEPTION", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Scans the title and message together for phone numbers. Exactly one match turns the dialog
     * into a Call/Cancel prompt that opens the dialer, and in that branch the positiveAction label
     * is not used.
     */
    public static void createCallCancelDialog(final Context context, String title, String message, String positiveAction, final PositiveActionCallback positivePositiveActionCallback) {
        Matcher m = Patterns.PHONE.matcher(title + " " + message);
        boolean isNumber = m.find();
        final String phone = isNumber ? m.group() : null;
        // A second find() that succeeds means there are two or more numbers. The dial action is
        // then dropped, because it would be unclear which number to call.
        isNumber = isNumber && !m.find();

        if (isNumber) {
            ViewUtil.createCancelableDialog(context, title, message, "Call", "Cancel", new PositiveActionCallback() {
                @Override
                public void onPositiveActionClicked() {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only pre-fills the dialer, and the user still places the call.
                    // The matched text is used as-is after "tel:".
                    intent.setData(Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            });
        } else {
            try {
                final Dialog mDialog = new Dialog(context);
                mDialog.setCancelable(false);
                mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
                mDialog.setContentView(R.layout.core_dialog);
                setUpTitleAndMessage(title, message, mDialog);
                // A null, empty or whitespace-only label falls back to "Ok".
                if (StringUtils.isNotBlank(positiveAction))
                    mDialog.positiveAction(positiveAction);
                else
                    mDialog.positiveAction("Ok");
                mDialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positivePositiveActionCallback != null)
                            positivePositiveActionCallback.onPositiveActionClicked();
                        mDialog.dismiss();
                        activeDialogs.remove(mDialog);
                    }
                });
                mDialog.show();
                activeDialogs.add(mDialog);
            } catch (Exception e) {
                Log.d("EXCEPTION", String.valueOf(e.getMessage()), e);
            }
        }
    }

    /**
     * Same flow as the plain branch of createCallCancelDialog. The difference is that a failure
     * logs only the message, without the stack trace.
     */
    public static void createErrorDialog(Context context, String title, String message, String positiveAction, final PositiveActionCallback positivePositiveActionCallback) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            if (StringUtils.isNotBlank(positiveAction))
                mDialog.positiveAction(positiveAction);
            else
                mDialog.positiveAction("Ok");
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positivePositiveActionCallback != null)
                        positivePositiveActionCallback.onPositiveActionClicked();
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
            Log.d("EXCEPTION", e.getMessage());
        }
    }

    /**
     * The positive button takes the deleteColor attribute so it stands out from Cancel, which uses
     * colorSecondary. Cancel closes the dialog without any callback.
     */
    public static void createDeleteDialog(Context context, String title, String message, final PositiveActionCallback deleteActionCallback) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.deleteColor));
            mDialog.negativeActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            mDialog.positiveAction("Delete");
            mDialog.negativeAction("Cancel");
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != deleteActionCallback) {
                        deleteActionCallback.onPositiveActionClicked();
                    }
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
            Log.d("EXCEPTION", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Shows a text field, which is hidden in the layout by default, plus Ok/Cancel. Ok delivers
     * the text only once every validator passes. A null validators list throws inside the try, so
     * the failure is logged and no dialog is shown.
     */
    public static void createInputValidationDialog(Context context, String title, String message, List<AbstractValidator> validators, int inputType, final InputValidatedCallback callback, final CancelActionCallback cancelActionCallback) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.negativeActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.positiveAction("Ok");
            mDialog.negativeAction("Cancel");
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            final CustomErrorEditText input = mDialog.findViewById(R.id.input);
            input.setVisibility(View.VISIBLE);
            // An inputType of 0 keeps the input type declared in the layout.
            if (inputType != 0)
                input.setInputType(inputType);
            final Validate validate = new Validate(input);
            for (AbstractValidator val : validators) {
                validate.addValidator(val);
            }
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On failure the dialog stays open. The validation step is expected to show
                    // its error on the field.
                    if (validate.isValid()) {
                        callback.onInputValidated(validate.getSource().getText().toString());
                        mDialog.dismiss();
                        activeDialogs.remove(mDialog);
                    } else {
                        // After a failed press, this watcher clears the error as soon as an edit
                        // makes the input valid again. The user does not have to press Ok a second
                        // time to see it go.
                        validate.getSource().addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (validate.isValid())
                                    validate.getSource().setError(null);
                            }
                        });
                    }
                }
            });
            mDialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel callback is required here, with no null check.
                    cancelActionCallback.onCanceled();
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
            Log.d("EXCEPTION", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Blank labels leave the button text as the Dialog's default. Cancel only closes the dialog.
     */
    public static void createCancelableDialog(Context context, String title, String message, String positiveAction, String negativeAction, final PositiveActionCallback positiveActionCallback) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.negativeActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            if (StringUtils.isNotBlank(positiveAction))
                mDialog.positiveAction(positiveAction);
            if (StringUtils.isNotBlank(negativeAction))
                mDialog.negativeAction(negativeAction);
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveActionCallback != null)
                        positiveActionCallback.onPositiveActionClicked();
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
            Log.d("EXCEPTION", String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Like the overload above, but it also invokes an optional cancel callback before dismissing.
     * A construction failure is caught and dropped without logging.
     */
    public static void createCancelableDialog(Context context, String title, String message, String positiveAction, String negativeAction, final PositiveActionCallback positiveActionCallback, final CancelActionCallback cancelActionCallback) {
        try {
            final Dialog mDialog = new Dialog(context);
            mDialog.setCancelable(false);
            mDialog.positiveActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.negativeActionTextColor(getColorFromAttr(context, R.attr.colorSecondary));
            mDialog.setContentView(R.layout.core_dialog);
            setUpTitleAndMessage(title, message, mDialog);
            if (StringUtils.isNotBlank(positiveAction))
                mDialog.positiveAction(positiveAction);
            if (StringUtils.isNotBlank(negativeAction))
                mDialog.negativeAction(negativeAction);
            mDialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveActionCallback != null)
                        positiveActionCallback.onPositiveActionClicked();
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelActionCallback != null) {
                        cancelActionCallback.onCanceled();
                    }
                    mDialog.dismiss();
                    activeDialogs.remove(mDialog);
                }
            });
            mDialog.show();
            activeDialogs.add(mDialog);
        } catch (Exception e) {
        }
    }

    /**
     * The title is plain text, while the message is parsed as HTML. LinkMovementMethod makes links
     * in the message clickable.
     */
    private static void setUpTitleAndMessage(String title, String message, Dialog dialog) {
        if (StringUtils.isNotBlank(title)) {
            TextView titleView = dialog.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (titleTextColor != 0)
                titleView.setTextColor(titleTextColor);
            if (linkTextColor != 0)
                titleView.setLinkTextColor(linkTextColor);

            if (StringUtils.isNotBlank(message)) {
                TextView messageView = dialog.findViewById(R.id.message);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(Html.fromHtml(message));
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                if (messageTextColor != 0)
                    messageView.setTextColor(messageTextColor);
                if (linkTextColor != 0)
                    messageView.setLinkTextColor(linkTextColor);
            }
        } else {
            // Without a title the layout uses a separate message view, message_no_title, so the
            // title and the regular message view stay hidden.
            if (StringUtils.isNotBlank(message)) {
                TextView messageView = dialog.findViewById(R.id.message_no_title);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(Html.fromHtml(message));
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                if (messageTextColor != 0)
                    messageView.setTextColor(messageTextColor);
                if (linkTextColor != 0)
                    messageView.setLinkTextColor(linkTextColor);
            }
        }
    }

    /**
     * Stored globally. It affects only dialogs created after the call, because the colour is read
     * when the title and message are set up.
     */
    public static void setLinkTextColor(int color) {
        linkTextColor = color;
    }

    public static void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public static void setMessageTextColor(int color) {
        messageTextColor = color;
    }

    /**
     * The loop calls dismiss directly, bypassing the button listeners that remove entries, so the
     * list is not changed while it is iterated. It is cleared once afterwards.
     */
    public static void dismissActiveDialogs() {
        for (Dialog dialog : activeDialogs) {
            dialog.dismiss();
        }
        activeDialogs.clear();
    }

    /**
     * Sizes the ListView to show every adapter item without scrolling. For example, 3 items of 50
     * px with a 2 px divider give 3*50 + 2*2 = 154. With no items, the height becomes 0. If the
     * ListView has no adapter, nothing changes.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // AT_MOST with the list's current width lets rows wrap text as they would on screen. If
        // the list has not been laid out yet, its width is 0.
        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for each row, so no
            // recycled row can leak its previous height.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are dividers only between rows, giving count - 1 of them. max(0, ...) stops an
        // empty adapter from producing a negative divider term.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Trims the adapter to the rows that fit completely inside the list's current height. The
     * first row that would cross the bottom edge and every row after it are removed.
     */
    public static void removeCutOffChildrenFromListView(ListView listView, ArrayAdapter arrayAdapter) {
        int lastVisibleElement = listView.getLastVisiblePosition();

        ListAdapter listAdapter = arrayAdapter;
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        boolean reachedBottom = false;
        List toRemove = new ArrayList();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            if (!reachedBottom) {
                view = listAdapter.getView(i, null, listView);
                view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
                // Each row after the first adds one divider above it. Example: with height 100,
                // rows of 40 and a divider of 2, the running totals are 40, then 82, then 124. The
                // third row exceeds 100, so it and all later rows are removed.
                totalHeight += i == 0 ? 0 : listView.getDividerHeight();
                if (totalHeight > listView.getHeight()) {
                    toRemove.add(listAdapter.getItem(i));
                    reachedBottom = true;
                }
            } else {
                toRemove.add(listAdapter.getItem(i));
            }
        }
        // Items are collected first and removed afterwards, because removing inside the loop would
        // shift the positions and the count that the loop indexes by.
        for (Object o : toRemove) {
            arrayAdapter.remove(o);
        }
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Lock-free counter: read the value, compute its successor, and retry if another thread
     * changed it in between. Example: when the value is 0x00FFFFFF, the successor 0x01000000 is
     * too large and wraps to 1, and the call returns 0x00FFFFFF.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue))
                return result;
        }
    }

    public static void setPickerDividerColor(NumberPicker picker, int color) {
        // NumberPicker has no public setter for its selection divider, so its private
        // mSelectionDivider field is replaced by reflection. If no field with that name exists,
        // nothing changes.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the matching field whether or not the assignment succeeded. Failures
                // are only printed.
                break;
            }
        }
    }


    /**
     * Called when the positive button is pressed, before the dialog is dismissed.
     */
    public interface PositiveActionCallback {
        void onPositiveActionClicked();
    }

    /**
     * Called when the negative button of a dialog that accepts it is pressed, before the dialog is
     * dismissed.
     */
    public interface CancelActionCallback {
        void onCanceled();
    }

    /**
     * Receives the field's text once every validator has accepted it. The dialog is dismissed
     * right after.
     */
    public interface InputValidatedCallback {
        void onInputValidated(String inputValue);
    }

}
