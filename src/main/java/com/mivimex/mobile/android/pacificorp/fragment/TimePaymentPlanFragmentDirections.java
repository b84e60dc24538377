/*
 * Builds the navigation action that leads from the time payment plan screen to the shared
 * confirmation screen, carrying a title and a body. The static factory returns an action object
 * that implements NavDirections. The navigator reads the destination from getActionId and the
 * arguments from getArguments. equals and hashCode compare the two strings and the action id, so
 * two actions with the same text are treated as the same.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class TimePaymentPlanFragmentDirections {
  @NonNull
  public static ActionTimePaymentPlanFragmentToCommonConfirmationFragment actionTimePaymentPlanFragmentToCommonConfirmationFragment(
      @NonNull String title, @NonNull String body) {
    return new ActionTimePaymentPlanFragmentToCommonConfirmationFragment(title, body);
  }

  /**
   * A mutable holder: the setters change the same instance, so a changed action is no longer equal
   * to its earlier copies.
   */
  public static class ActionTimePaymentPlanFragmentToCommonConfirmationFragment implements NavDirections {
    @NonNull
    private String title;

    @NonNull
    private String body;

    /**
     * Nulls are not rejected here, despite the annotations.
     */
    public ActionTimePaymentPlanFragmentToCommonConfirmationFragment(@NonNull String title,
        @NonNull String body) {
      this.title = title;
      this.body = body;
    }

    /**
     * Returns this so setters can be chained after the factory call.
     */
    @NonNull
    public ActionTimePaymentPlanFragmentToCommonConfirmationFragment setTitle(
        @NonNull String title) {
      this.title = title;
      return this;
    }

    @NonNull
    public ActionTimePaymentPlanFragmentToCommonConfirmationFragment setBody(
        @NonNull String body) {
      this.body = body;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_timePaymentPlanFragment_to_commonConfirmationFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      // Each call builds a new Bundle under the keys "title" and "body", which the confirmation
      // screen reads.
      Bundle __outBundle = new Bundle();
      __outBundle.putString("title", this.title);
      __outBundle.putString("body", this.body);
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionTimePaymentPlanFragmentToCommonConfirmationFragment that = (ActionTimePaymentPlanFragmentToCommonConfirmationFragment) object;
      // Compares in a null-tolerant way because the constructor and setters accept null at run
      // time.
      if (title != null ? !title.equals(that.title) : that.title != null) {
          return false;
      }
      if (body != null ? !body.equals(that.body) : that.body != null) {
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
      // Hashes the same fields that equals compares, with the usual multiplier of 31, so equal
      // actions produce equal hashes.
      result = 31 * result + (title != null ? title.hashCode() : 0);
      result = 31 * result + (body != null ? body.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTimePaymentPlanFragmentToCommonConfirmationFragment(actionId=" + getActionId() + "){"
          + "title=" + title
          + ", body=" + body
          + "}";
    }
  }
}
