/*
 * Describes the navigation action from the usage agreement picker to the web view screen, carrying
 * a target URL, an analytics description and a title. A caller gets an instance from the static
 * factory, may chain the setters, and hands it to the navigation controller, which reads
 * getActionId and getArguments. Instances compare and hash by their three strings plus the action
 * id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class SelectMeteredAgreementFragmentUsageDirections {
  /**
   * The factory takes no arguments because all three values have defaults, and each call returns a
   * new mutable object.
   */
  public static ActionSelectMeteredAgreementFragmentUsageToWebViewFragment actionSelectMeteredAgreementFragmentUsageToWebViewFragment(
      ) {
    return new ActionSelectMeteredAgreementFragmentUsageToWebViewFragment();
  }

  public static class ActionSelectMeteredAgreementFragmentUsageToWebViewFragment implements NavDirections {
    private String TARGETURL;

    private String FLURRYDESCRIPTION;

    private String TITLE;

    /**
     * Each default is a literal two-character string made of double quotes, and because the
     * setters reject null, every field stays non-null.
     */
    public ActionSelectMeteredAgreementFragmentUsageToWebViewFragment() {
      this.TARGETURL = "\"\"";
      this.FLURRYDESCRIPTION = "\"\"";
      this.TITLE = "\"\"";
    }

    /**
     * A null argument throws IllegalArgumentException, and the setter returns this so calls can be
     * chained; the message names the bundle key rather than the field.
     */
    public ActionSelectMeteredAgreementFragmentUsageToWebViewFragment setTARGETURL(
        String targetURL) {
      if (targetURL == null) {
        throw new IllegalArgumentException("Argument \"TARGET_URL\" is marked as non-null but was passed a null value.");
      }
      this.TARGETURL = targetURL;
      return this;
    }

    public ActionSelectMeteredAgreementFragmentUsageToWebViewFragment setFLURRYDESCRIPTION(
        String flurryDescription) {
      if (flurryDescription == null) {
        throw new IllegalArgumentException("Argument \"FLURRY_DESCRIPTION\" is marked as non-null but was passed a null value.");
      }
      this.FLURRYDESCRIPTION = flurryDescription;
      return this;
    }

    public ActionSelectMeteredAgreementFragmentUsageToWebViewFragment setTITLE(
        String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value.");
      }
      this.TITLE = title;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_selectMeteredAgreementFragmentUsage_to_webViewFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      __outBundle.putString("TARGET_URL", this.TARGETURL);
      __outBundle.putString("FLURRY_DESCRIPTION", this.FLURRYDESCRIPTION);
      __outBundle.putString("TITLE", this.TITLE);
      return __outBundle;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }

      ActionSelectMeteredAgreementFragmentUsageToWebViewFragment that = (ActionSelectMeteredAgreementFragmentUsageToWebViewFragment) object;
      // The three strings are compared null-safely and then the action id, so two actions holding
      // equal strings are equal.
      if (TARGETURL != null ? !TARGETURL.equals(that.TARGETURL) : that.TARGETURL != null) {
        return false;
      }
      if (FLURRYDESCRIPTION != null ? !FLURRYDESCRIPTION.equals(that.FLURRYDESCRIPTION) : that.FLURRYDESCRIPTION != null) {
        return false;
      }
      if (TITLE != null ? !TITLE.equals(that.TITLE) : that.TITLE != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Each field is folded into a 31-multiplier hash in the same order equals compares them, so
      // equal objects always produce equal hashes.
      result = 31 * result + (TARGETURL != null ? TARGETURL.hashCode() : 0);
      result = 31 * result + (FLURRYDESCRIPTION != null ? FLURRYDESCRIPTION.hashCode() : 0);
      result = 31 * result + (TITLE != null ? TITLE.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSelectMeteredAgreementFragmentUsageToWebViewFragment(actionId=" + getActionId() + "){"
          + "TARGETURL=" + TARGETURL
          + ", FLURRYDESCRIPTION=" + FLURRYDESCRIPTION
          + ", TITLE=" + TITLE
          + "}";
    }
  }
}
