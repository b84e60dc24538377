/*
 * Navigation direction objects for the two actions that leave the outage map selection screen.
 * Each static factory returns a new action object. The map action carries no arguments. The web
 * view action holds three strings, set through chained setters and written by getArguments into a
 * fresh Bundle under TARGET_URL, FLURRY_DESCRIPTION and TITLE. equals, hashCode and toString cover
 * the action id plus any arguments, so two directions with the same action and values compare
 * equal.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class OutageMapSelectionFragmentDirections {
  @NonNull
  public static ActionOutageMapSelectionFragmentToOutageMapFragment actionOutageMapSelectionFragmentToOutageMapFragment(
      ) {
    return new ActionOutageMapSelectionFragmentToOutageMapFragment();
  }

  @NonNull
  public static ActionOutageMapSelectionFragmentToWebViewFragment actionOutageMapSelectionFragmentToWebViewFragment(
      ) {
    return new ActionOutageMapSelectionFragmentToWebViewFragment();
  }

  /**
   * This action has no arguments, so equality depends only on the fixed action id, and any two
   * instances are equal.
   */
  public static class ActionOutageMapSelectionFragmentToOutageMapFragment implements NavDirections {
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new, empty Bundle is built on each call, so callers can change it without affecting
      // later calls.
      Bundle __outArguments = new Bundle();
      return __outArguments;
    }

    @Override
    public int getActionId() {
      // The id must match the action declared in the navigation graph resource.
      return R.id.action_outageMapSelectionFragment_to_outageMapFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      @SuppressWarnings("unchecked") ActionOutageMapSelectionFragmentToOutageMapFragment that = (ActionOutageMapSelectionFragmentToOutageMapFragment) object;
      return true
        && getActionId() == that.getActionId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // With a single field the hash is 31 * 1 + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "ActionOutageMapSelectionFragmentToOutageMapFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  public static class ActionOutageMapSelectionFragmentToWebViewFragment implements NavDirections {
    /**
     * Each argument field starts with its default literal and keeps it unless its setter is
     * called. Since every setter rejects null, none of the three can become null through this API.
     */
    private String TARGETURL = "\"\"";

    private String FLURRYDESCRIPTION = "\"\"";

    private String TITLE = "\"\"";

    @NonNull
    public ActionOutageMapSelectionFragmentToWebViewFragment setTARGETURL(@NonNull String TARGET_URL) {
        // The runtime check backs up @NonNull, which the annotation alone does not enforce. It
        // keeps null out of the Bundle built by getArguments.
        if (TARGET_URL == null) {
            throw new IllegalArgumentException("Argument \"TARGET_URL\" is marked as non-null but was passed a null value.");
        }
        this.TARGETURL = TARGET_URL;
      // Returning this lets the setters be chained, such as setTARGETURL(url).setTITLE(title).
      return this;
    }

    @NonNull
    public ActionOutageMapSelectionFragmentToWebViewFragment setFLURRYDESCRIPTION(
        @NonNull String FLURRY_DESCRIPTION) {
        if (FLURRY_DESCRIPTION == null) {
            throw new IllegalArgumentException("Argument \"FLURRY_DESCRIPTION\" is marked as non-null but was passed a null value.");
        }
        this.FLURRYDESCRIPTION = FLURRY_DESCRIPTION;
      return this;
    }

    @NonNull
    public ActionOutageMapSelectionFragmentToWebViewFragment setTITLE(@NonNull String TITLE) {
        if (TITLE == null) {
            throw new IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value.");
        }
        this.TITLE = TITLE;
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
        // The Bundle keys keep their underscores while the field names drop them. The receiving
        // screen must read exactly these keys.
        __outArguments.putString("TARGET_URL", this.TARGETURL);
        __outArguments.putString("FLURRY_DESCRIPTION", this.FLURRYDESCRIPTION);
        __outArguments.putString("TITLE", this.TITLE);
      return __outArguments;
    }

    @Override
    public int getActionId() {
      return R.id.action_outageMapSelectionFragment_to_webViewFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      @SuppressWarnings("unchecked") ActionOutageMapSelectionFragmentToWebViewFragment that = (ActionOutageMapSelectionFragmentToWebViewFragment) object;
      // Each field is compared with null tolerance: two nulls are equal, and null against non-null
      // is unequal.
      if (this.TARGETURL != null ? !this.TARGETURL.equals(that.TARGETURL) : that.TARGETURL != null) {
          return false;
      }
      if (this.FLURRYDESCRIPTION != null ? !this.FLURRYDESCRIPTION.equals(that.FLURRYDESCRIPTION) : that.FLURRYDESCRIPTION != null) {
          return false;
      }
      if (this.TITLE != null ? !this.TITLE.equals(that.TITLE) : that.TITLE != null) {
          return false;
      }
      return true
        && getActionId() == that.getActionId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // Fields are folded in a fixed order as result = 31 * result + hash, with 0 for null. This
      // uses the same fields as equals, so equal objects give equal hashes.
      result = 31 * result + (TARGETURL != null ? TARGETURL.hashCode() : 0);
      result = 31 * result + (FLURRYDESCRIPTION != null ? FLURRYDESCRIPTION.hashCode() : 0);
      result = 31 * result + (TITLE != null ? TITLE.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      // The printed field names are the underscore-free field names, not the Bundle keys.
      return "ActionOutageMapSelectionFragmentToWebViewFragment(actionId=" + getActionId() + "){"
          + "TARGETURL=" + TARGETURL
          + ", FLURRYDESCRIPTION=" + FLURRYDESCRIPTION
          + ", TITLE=" + TITLE
          + "}";
    }
  }
}
