/*
 * Edit text with several behaviors. It applies the font from XML and shows a tap-to-clear icon on
 * the right while focused. It blocks the long-press copy and paste menu and turns off suggestions.
 * It can mark text shorter than a minimum length with an error background. Focus changes drive
 * both the clear icon and optional keyboard hiding, and the Done action, plus Next when enabled,
 * hides the soft keyboard. The constructor wires these up in order: font, touch listener, action
 * mode, editor and focus listeners, then the minimum length read from the attributes.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;

public class TypefaceEditText extends AppCompatEditText {
    /**
     * Both flags are fixed at compile time and read once in the constructor.
     */
    private static final boolean DISABLE_COPY_PASTE = true;
    private static final boolean USE_CLOSE_BUTTON = true;

    /**
     * When false, the focus listener keeps the clear icon hidden even while focused.
     */
    private boolean clearButtonEnabled = true;
    /**
     * Null until setMinLength runs; zero or less means no length check.
     */
    private Integer minLength;
    private TextWatcher minLengthWatcher;
    private boolean hideKeyboardOnNextPressed;

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceCommon.makeTypefaced(context, attrs, this);

        if (USE_CLOSE_BUTTON) {
            setupCloseButton();
        }
        if (DISABLE_COPY_PASTE) {
            forbidCopyAndPaste();
        }

        // Starts off, so only Done hides the keyboard until setHideKeyboardOnNextPressed(true) is
        // called.
        hideKeyboardOnNextPressed = false;
        hideKeyboardOnFocusLost();

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);
        try {
            // index 44 holds the minimum length, index 46 the font name
            setMinLength(array.getInteger(44, 0));
        } catch (Exception e) {
            Log.e("ifdebug", "Cannot find: " + array.getString(46));
        } finally {
            array.recycle();
        }

        getPaint().setSubpixelText(true);
        // ORs the flag in so the input type set in XML is kept.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setInErrorState(boolean hasError) {
        // Replaces the whole background drawable, so any background set elsewhere is lost.
        setBackgroundResource(hasError ? R.drawable.edittext_error : R.drawable.edittext_default);
    }

    public void setClearButtonVisible(boolean visible) {
        clearButtonEnabled = visible;
    }

    protected void setupCloseButton() {
        // The icon starts hidden; the focus listener shows it once the field gains focus.
        showClearButton(false);

        // A view holds a single touch listener, so setting another one later would stop the clear
        // icon from responding.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable[] drawables = getCompoundDrawables();

                    // Right Icon
                    if (drawables != null && drawables[2] != null) {
                        // The hit test uses x only. A tap within the icon's width from the right
                        // edge counts; for example, with width 300 and a 50 px icon, any x of 250
                        // or more clears the text.
                        if (event.getX() >= (getWidth() - drawables[2].getBounds().width())) {
                            // Clear text if the user tapped the icon
                            setText("");
                            // Returning true consumes the down event, so the tap does not also
                            // reach the normal touch handling.
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    protected int dipToPix(float dpValue) {
        // For example, 20 dp at density 2.0 gives 40 px.
        return Math.round(dpValue * getResources().getDisplayMetrics().density);
    }

    protected void showClearButton(boolean visible) {
        if (visible) {
            Drawable closeIcon = getContext().getResources().getDrawable(com.mivimex.mobile.android.pacificorp.R.drawable.clear_icn);
            try {
                closeIcon.setBounds(0, 0, dipToPix(20), dipToPix(20));
            } catch (Exception e) {
                Log.e("ifdebug", "Failed to show clear button");
            }
            // setCompoundDrawables uses the 20 dp bounds set above, unlike the intrinsic variant.
            // It also clears any left, top or bottom drawable.
            setCompoundDrawables(null, null, closeIcon, null);
        } else {
            // Removes all four compound drawables.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    protected void forbidCopyAndPaste() {
        setLongClickable(false);
        // Returning false from onCreateActionMode keeps the selection menu from opening, so cut,
        // copy and paste are not offered.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    public Integer getMinLength() {
        return minLength;
    }

    /**
     * minLength must not be null, since it is unboxed for the comparison. The previous watcher is
     * removed first so only one check is attached, and a value of zero or less leaves none.
     */
    public void setMinLength(final Integer minLength) {
        this.minLength = minLength;
        if (minLengthWatcher != null) {
            removeTextChangedListener(minLengthWatcher);
        }

        if (minLength > 0) {
            minLengthWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // For example, with a minimum of 4, three characters set the error background and
                // four restore the default. The check runs on every change, so an error state set
                // elsewhere is overwritten.
                @Override
                public void afterTextChanged(Editable s) {
                    // set in error state if under minimum length
                    setInErrorState(s.length() < minLength);
                }
            };
            addTextChangedListener(minLengthWatcher);
        } else {
            minLengthWatcher = null;
        }
    }

    public void setHideKeyboardOnNextPressed(boolean enabled) {
        this.hideKeyboardOnNextPressed = enabled;
    }

    private void hideKeyboardOnFocusLost() {

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean consumed = false;
                // Done always hides the keyboard; Next hides it only when
                // hideKeyboardOnNextPressed is set.
                if ((hideKeyboardOnNextPressed && actionId == EditorInfo.IME_ACTION_NEXT) || actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(TypefaceEditText.this.getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.d("ifactor", "Dismiss keyboard failed");
                    }
                    // Only Done is consumed; returning false for Next lets the default handling
                    // still move focus onward.
                    consumed = actionId == EditorInfo.IME_ACTION_DONE;
                }
                return consumed;
            }
        });

        // A view holds a single focus listener, so replacing this one would also stop the clear
        // icon from toggling.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (clearButtonEnabled) {
                    showClearButton(hasFocus);
                } else {
                    showClearButton(false);
                }
                // When focus is lost, hide the keyboard if requested.
                if (!hasFocus) {

                    // On focus loss the keyboard is hidden only when the same flag that governs
                    // Next is set.
                    if (hideKeyboardOnNextPressed) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(TypefaceEditText.this.getWindowToken(), 0);
                        } catch (Exception e) {
                            Log.d("ifactor", "Dismiss keyboard failed");
                        }
                    }
                }
            }
        });
    }

    /**
     * fontId names a string resource holding a font file name, which is resolved through the
     * shared cache. Failures are logged and leave the current font in place.
     */
    public void refreshFont(int fontId) {
        try {
            setTypeface(TypefaceCommon.getTypefaceByName(getContext(), getResources().getString(fontId)));
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to ");
        }
    }
}
