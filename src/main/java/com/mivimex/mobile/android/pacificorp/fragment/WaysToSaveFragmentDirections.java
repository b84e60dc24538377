/*
 * Describes the navigation action from this list screen to the article screen for the Navigation
 * component. The action carries no arguments, so getArguments always yields an empty Bundle.
 * Equality and hashing rest only on the action id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class WaysToSaveFragmentDirections {
  public static ActionWaysToSaveFragmentToArticleFragment actionWaysToSaveFragmentToArticleFragment(
      ) {
    // Each call returns a new instance, and all instances are equal because they share one action
    // id.
    return new ActionWaysToSaveFragmentToArticleFragment();
  }

  public static class ActionWaysToSaveFragmentToArticleFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_waysToSaveFragment_to_articleFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A new empty Bundle on every call.
      Bundle __outArguments = new Bundle();
      return __outArguments;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionWaysToSaveFragmentToArticleFragment that = (ActionWaysToSaveFragmentToArticleFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Gives 31 * 1 + the action id, which matches equals comparing only the id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionWaysToSaveFragmentToArticleFragment(actionId=" + getActionId() + "){}";
    }
  }
}
