/*
 * Builds the navigation action from the extend-due-date screen to the common confirmation screen.
 * The static factory returns an ActionExtendDueDateFragmentToCommonConfirmationFragment, which
 * holds title and body strings with defaults. Its setters can be chained to override them, and
 * getArguments packs them into a Bundle under the keys "title" and "body". The action's equals,
 * hashCode and toString depend on both strings and the action id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class ExtendDueDateFragmentDirections {
  /**
   * The private constructor means the class is used only through its static factory.
   */
  private ExtendDueDateFragmentDirections() {
  }

  @NonNull
  public static ActionExtendDueDateFragmentToCommonConfirmationFragment actionExtendDueDateFragmentToCommonConfirmationFragment(
      ) {
    return new ActionExtendDueDateFragmentToCommonConfirmationFragment();
  }

  public static class ActionExtendDueDateFragmentToCommonConfirmationFragment implements NavDirections {
    /**
     * Defaults that are used when the setters are not called; every call to the factory starts
     * again from these values.
     */
    private String title = "Confirmation";

    private String body = "Blah blah";

    @NonNull
    public ActionExtendDueDateFragmentToCommonConfirmationFragment setTitle(@NonNull String title)
    {
      // The @NonNull annotation does not stop a null value at runtime, so the explicit check
      // throws and the previous value is kept.
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.title = title;
      return this;
    }

    @NonNull
    public ActionExtendDueDateFragmentToCommonConfirmationFragment setBody(@NonNull String body) {
      if (body == null) {
        throw new IllegalArgumentException("Argument \"body\" is marked as non-null but was passed a null value.");
      }
      this.body = body;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_extendDueDateFragment_to_commonConfirmationFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Bundle getArguments() {
      // A new Bundle is built on every call, so changing it does not affect this action's fields.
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
      ActionExtendDueDateFragmentToCommonConfirmationFragment that = (ActionExtendDueDateFragmentToCommonConfirmationFragment) object;
      // Null fields are compared safely, although the setters never store null.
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
      // Uses the usual 31-multiplier hash over the same three values that equals compares, so
      // equal actions get equal hash codes.
      int result = 1;
      result = 31 * result + (title != null ? title.hashCode() : 0);
      result = 31 * result + (body != null ? body.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionExtendDueDateFragmentToCommonConfirmationFragment(actionId=" + getActionId() + "){"
          + "title=" + title
          + ", body=" + body
          + "}";
    }
  }
}
