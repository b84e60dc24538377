/*
 * Builds the navigation directions for the action from account selection to the add electric
 * account screen; the action carries no arguments, and two instances are equal whenever their
 * action ids match.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class AccountSelectionFragmentDirections {
  public static ActionAccountSelectionFragmentToAddElectricAccountFragment actionAccountSelectionFragmentToAddElectricAccountFragment(
      ) {
    return new ActionAccountSelectionFragmentToAddElectricAccountFragment();
  }

  public static class ActionAccountSelectionFragmentToAddElectricAccountFragment implements NavDirections {
    @Override
    public Bundle getArguments() {
      // A fresh empty Bundle on each call, since this action takes no arguments.
      Bundle __result = new Bundle();
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_accountSelectionFragment_to_addElectricAccountFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // An exact class match is required, so a subclass instance never compares equal.
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionAccountSelectionFragmentToAddElectricAccountFragment that = (ActionAccountSelectionFragmentToAddElectricAccountFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes only the action id, so an id of 7 gives 31*1+7 = 38.
      int result = 1;
      result = 31 * result + (getActionId());
      return result;
    }

    @Override
    public String toString() {
      return "ActionAccountSelectionFragmentToAddElectricAccountFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
