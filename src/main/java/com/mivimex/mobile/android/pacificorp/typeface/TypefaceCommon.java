/*
 * Loads font files from the app's assets fonts folder, keeping one Typeface per file name in a
 * shared cache. It also applies the font named in a view's XML attributes to a TextView.
 * makeTypefaced reads the font name from the styled attributes and resolves it through
 * getTypefaceByName, so repeated views share one loaded Typeface.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.util.Hashtable;

public class TypefaceCommon {
    /**
     * Static and shared by all callers; keys are font file names relative to the assets fonts
     * folder.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypefaceByName(Context context, String typefaceName) {
        // Locking around both the check and the create keeps two threads from loading the same
        // font twice.
        synchronized (cache) {
            if (!cache.containsKey(typefaceName)) {
                // For example, the name body.ttf loads the asset path fonts/body.ttf.
                Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefaceName));
                cache.put(typefaceName, t);
            }
            return cache.get(typefaceName);
        }
    }

    public static void makeTypefaced(Context context, AttributeSet attrs, TextView tv) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);
        try {
            // index 46 holds the font file name
            String font = array.getString(46);
            // Skipped in the layout editor preview and when no font name is set, so the view keeps
            // its default typeface.
            if (!tv.isInEditMode() && !TextUtils.isEmpty(font)) {
                tv.setTypeface(getTypefaceByName(context, font));
            }
        } catch (Exception e) {
            // ignore bad font typeface name
            Log.e("ifdebug", "Cannot find: " + array.getString(46));
        } finally {
            // Recycled on every path, including when loading the font throws.
            array.recycle();
        }
    }
}
