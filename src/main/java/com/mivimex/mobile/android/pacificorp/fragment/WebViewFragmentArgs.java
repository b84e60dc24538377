/*
 * Moves three string arguments for a web view screen between a Bundle and a typed object:
 * fromBundle reads them, toBundle writes them back, and the Builder assembles or copies a set in
 * code. Every field starts as the two-character text of a pair of double quotes. fromBundle and
 * the Builder setters replace a field only with a non-null value. The Bundle keys are spelled with
 * underscores (TARGET_URL, FLURRY_DESCRIPTION, TITLE), unlike the field names.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Args class for the associated WebViewFragment.
 */

public class WebViewFragmentArgs {
    /**
     * This default stays when fromBundle finds no TARGET_URL key or the Builder never sets it; the
     * two fields below follow the same rule with their own keys.
     */
    private String TARGETURL = "\"\"";
    private String FLURRYDESCRIPTION = "\"\"";
    private String TITLE = "\"\"";

    /**
     * Instances come only from fromBundle or Builder.build, and both fill in the fields after
     * construction.
     */
    private WebViewFragmentArgs(){

    }

    @NonNull
    public static WebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
        WebViewFragmentArgs __result = new WebViewFragmentArgs();
        // The class loader is set before any read, so unparcelling uses this app's classes.
        bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
        // Each key is optional. An absent key leaves the default, and a key with a null value
        // throws IllegalArgumentException. A bundle holding only TITLE="Help" yields that title
        // and quote-pair defaults for the other two.
        if (bundle.containsKey("TARGET_URL")) {
            String TARGETURL;
            TARGETURL = bundle.getString("TARGET_URL");
            if (TARGETURL == null) {
                throw new IllegalArgumentException("Argument \"TARGET_URL\" is marked as non-null but was passed a null value.");
            }
            __result.TARGETURL = TARGETURL;
        }
        if (bundle.containsKey("FLURRY_DESCRIPTION")) {
            String FLURRYDESCRIPTION;
            FLURRYDESCRIPTION = bundle.getString("FLURRY_DESCRIPTION");
            if (FLURRYDESCRIPTION == null) {
                throw new IllegalArgumentException("Argument \"FLURRY_DESCRIPTION\" is marked as non-null but was passed a null value.");
            }
            __result.FLURRYDESCRIPTION = FLURRYDESCRIPTION;
        }
        if (bundle.containsKey("TITLE")) {
            String TITLE;
            TITLE = bundle.getString("TITLE");
            if (TITLE == null) {
                throw new IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value.");
            }
            __result.TITLE = TITLE;
        }
        return __result;
    }

    public String getTARGETURL() {
        return TARGETURL;
    }

    public String getFLURRYDESCRIPTION() {
        return FLURRYDESCRIPTION;
    }

    public String getTITLE() {
        return TITLE;
    }

    /**
     * All three keys are written every time, defaults included, so fromBundle(toBundle()) gives
     * back an equal instance.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        __result.putString("TARGET_URL", this.TARGETURL);
        __result.putString("FLURRY_DESCRIPTION", this.FLURRYDESCRIPTION);
        __result.putString("TITLE", this.TITLE);
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WebViewFragmentArgs that = (WebViewFragmentArgs) object;
        if (TARGETURL != null ? !TARGETURL.equals(that.TARGETURL) : that.TARGETURL != null) {
            return false;
        }
        if (FLURRYDESCRIPTION != null ? !FLURRYDESCRIPTION.equals(that.FLURRYDESCRIPTION) : that.FLURRYDESCRIPTION != null) {
            return false;
        }
        if (TITLE != null ? !TITLE.equals(that.TITLE) : that.TITLE != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The three field hashes are folded with multiplier 31 from a start of 1, with null
        // counting as 0. For hashes a, b and c the result is 29791 + 961a + 31b + c, wrapping on
        // int overflow.
        result = 31 * result + (TARGETURL != null ? TARGETURL.hashCode() : 0);
        result = 31 * result + (FLURRYDESCRIPTION != null ? FLURRYDESCRIPTION.hashCode() : 0);
        result = 31 * result + (TITLE != null ? TITLE.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WebViewFragmentArgs{"
                + "TARGETURL=" + TARGETURL
                + ", FLURRYDESCRIPTION=" + FLURRYDESCRIPTION
                + ", TITLE=" + TITLE
                + "}";
    }

    /**
     * Mutable counterpart that starts from the same quote-pair defaults as the outer class.
     */
    public static class Builder {
        private String TARGETURL = "\"\"";
        private String FLURRYDESCRIPTION = "\"\"";
        private String TITLE = "\"\"";

        public Builder() {
        }

        /**
         * Copies an existing instance's three values so single arguments can be changed before
         * build; the original object is left as it is.
         */
        public Builder(@NonNull WebViewFragmentArgs original) {
            this.TARGETURL = original.TARGETURL;
            this.FLURRYDESCRIPTION = original.FLURRYDESCRIPTION;
            this.TITLE = original.TITLE;
        }

        @NonNull
        public WebViewFragmentArgs build() {
            // Each build returns a new instance, so later setter calls don't touch objects already
            // built.
            WebViewFragmentArgs result = new WebViewFragmentArgs();
            result.TARGETURL = this.TARGETURL;
            result.FLURRYDESCRIPTION = this.FLURRYDESCRIPTION;
            result.TITLE = this.TITLE;
            return result;
        }

        @NonNull
        public WebViewFragmentArgs.Builder setTARGETURL(@NonNull String TARGETURL) {
            // Null is rejected with the same message fromBundle uses, so built objects keep
            // non-null fields; each setter returns this for chaining.
            if (TARGETURL == null) {
                throw new IllegalArgumentException("Argument \"TARGET_URL\" is marked as non-null but was passed a null value.");
            }
            this.TARGETURL = TARGETURL;
            return this;
        }

        @NonNull
        public WebViewFragmentArgs.Builder setFLURRYDESCRIPTION(@NonNull String FLURRYDESCRIPTION) {
            if (FLURRYDESCRIPTION == null) {
                throw new IllegalArgumentException("Argument \"FLURRY_DESCRIPTION\" is marked as non-null but was passed a null value.");
            }
            this.FLURRYDESCRIPTION = FLURRYDESCRIPTION;
            return this;
        }

        @NonNull
        public WebViewFragmentArgs.Builder setTITLE(@NonNull String TITLE) {
            if (TITLE == null) {
                throw new IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value.");
            }
            this.TITLE = TITLE;
            return this;
        }

        @NonNull
        public String getTARGETURL() {
            return TARGETURL;
        }

        @NonNull
        public String getFLURRYDESCRIPTION() {
            return FLURRYDESCRIPTION;
        }

        @NonNull
        public String getTITLE() {
            return TITLE;
        }
    }
}
