/*
 * Navigation direction for the single action from the signed-out outage lookup screen to service
 * selection. It carries no arguments, so getArguments returns an empty Bundle, and equality,
 * hashing and toString depend only on the action id from the navigation graph.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class OutageUnauthFragmentDirections {
  @NonNull
  public static ActionOutageUnauthFragmentToSelectServiceFragment actionOutageUnauthFragmentToSelectServiceFragment(
      ) {
    return new ActionOutageUnauthFragmentToSelectServiceFragment();
  }

  /**
   * The action id is fixed and there are no arguments, so any two instances compare equal.
   */
  public static class ActionOutageUnauthFragmentToSelectServiceFragment implements NavDirections {
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      return __outArguments;
    }

    @Override
    public int getActionId() {
      return R.id.action_outageUnauthFragment_to_selectServiceFragment;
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
      @SuppressWarnings("unchecked") ActionOutageUnauthFragmentToSelectServiceFragment that = (ActionOutageUnauthFragmentToSelectServiceFragment) object;
      return true
        && getActionId() == that.getActionId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int hashCode() {
      int result = 1;
      // The hash is 31 * 1 + actionId, the same value for every instance.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "ActionOutageUnauthFragmentToSelectServiceFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
