/*
 * Describes the one navigation action from the contact screen to the social media screen as a
 * NavDirections value that carries no arguments.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class ContactUsFragmentDirections {
  @NonNull
  public static ActionContactUsFragmentToSocialMediaFragment actionContactUsFragmentToSocialMediaFragment(
      ) {
    return new ActionContactUsFragmentToSocialMediaFragment();
  }

  /**
   * Every instance reports the same constant action id and an empty argument Bundle. As a result,
   * equals treats any two instances as equal, and hashCode always yields 31 + the action id.
   */
  public static class ActionContactUsFragmentToSocialMediaFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      // A new empty Bundle is built on each call, so a caller can change it without affecting
      // later calls.
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object __another) {
      if (this == __another) return true;
      if (__another == null || getClass() != __another.getClass()) return false;
      ActionContactUsFragmentToSocialMediaFragment that = (ActionContactUsFragmentToSocialMediaFragment) __another;
      return true
          && getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionContactUsFragmentToSocialMediaFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return R.id.action_contactUsFragment_to_socialMediaFragment;
    }
  }
}
