/*
 * Navigation directions from the payment methods screen. A static factory returns one
 * NavDirections object for each of its two actions, to the update screen and to the add screen.
 * Neither action carries arguments, so getArguments returns an empty Bundle, and equals and
 * hashCode depend only on the fixed action id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class PaymentMethodsFragmentDirections {
  public static ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment actionPaymentMethodsFragmentToUpdatePaymentMethodFragment(
      ) {
    return new ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment();
  }

  public static ActionPaymentMethodsFragmentToAddPaymentMethodFragment actionPaymentMethodsFragmentToAddPaymentMethodFragment(
      ) {
    return new ActionPaymentMethodsFragmentToAddPaymentMethodFragment();
  }

  /**
   * Two instances are equal exactly when their action ids match. The id is fixed for the class, so
   * any two instances of this class are equal.
   */
  public static class ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentMethodsFragment_to_updatePaymentMethodFragment;
    }

    @Override
    public Bundle getArguments() {
      // A new empty Bundle on each call, so callers can add to it without affecting later calls.
      Bundle __outResult = new Bundle();
      return __outResult;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment that = (ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash is 31 + action id, which agrees with equals comparing only the id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPaymentMethodsFragmentToUpdatePaymentMethodFragment(actionId=" + getActionId() + "){" + "}";
    }
  }

  /**
   * Same structure as the update action, but for the add action id.
   */
  public static class ActionPaymentMethodsFragmentToAddPaymentMethodFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentMethodsFragment_to_addPaymentMethodFragment;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outResult = new Bundle();
      return __outResult;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPaymentMethodsFragmentToAddPaymentMethodFragment that = (ActionPaymentMethodsFragmentToAddPaymentMethodFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPaymentMethodsFragmentToAddPaymentMethodFragment(actionId=" + getActionId() + "){" + "}";
    }
  }
}
