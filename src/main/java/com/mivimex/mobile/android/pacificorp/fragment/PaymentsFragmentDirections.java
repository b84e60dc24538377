/*
 * Navigation directions from the payments hub, with one NavDirections class for each tab's
 * destination. Each static factory returns a new instance of its class. No action carries
 * arguments, so getArguments yields an empty Bundle, and equals, hashCode and toString use only
 * the fixed action id. The action ids match those PaymentsFragment.onClick passes to navigate.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class PaymentsFragmentDirections {
  public static ActionPaymentsFragmentToMakeAPaymentFragment actionPaymentsFragmentToMakeAPaymentFragment(
      ) {
    return new ActionPaymentsFragmentToMakeAPaymentFragment();
  }

  public static ActionPaymentsFragmentToPendingPaymentsFragment actionPaymentsFragmentToPendingPaymentsFragment(
      ) {
    return new ActionPaymentsFragmentToPendingPaymentsFragment();
  }

  public static ActionPaymentsFragmentToPaymentMethodsFragment actionPaymentsFragmentToPaymentMethodsFragment(
      ) {
    return new ActionPaymentsFragmentToPaymentMethodsFragment();
  }

  public static ActionPaymentsFragmentToMoreTimeToPayFragment actionPaymentsFragmentToMoreTimeToPayFragment(
      ) {
    return new ActionPaymentsFragmentToMoreTimeToPayFragment();
  }

  public static ActionPaymentsFragmentToEqualPayFragment actionPaymentsFragmentToEqualPayFragment(
      ) {
    return new ActionPaymentsFragmentToEqualPayFragment();
  }

  /**
   * Action to the make-a-payment screen. It carries no arguments, so all instances are
   * interchangeable.
   */
  public static class ActionPaymentsFragmentToMakeAPaymentFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentsFragment_to_makeAPaymentFragment;
    }

    @Override
    public Bundle getArguments() {
      // A new empty Bundle on each call; nothing is shared between instances.
      Bundle __outResult = new Bundle();
      return __outResult;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Comparing getClass prevents another action class with a different id from ever matching.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPaymentsFragmentToMakeAPaymentFragment that = (ActionPaymentsFragmentToMakeAPaymentFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash is 31 + action id, consistent with equals comparing only the id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The braces are empty because there are no arguments to list.
      return "ActionPaymentsFragmentToMakeAPaymentFragment(actionId=" + getActionId() + "){" + "}";
    }
  }

  /**
   * Action to the pending payments screen, with the same argument-free equality rules.
   */
  public static class ActionPaymentsFragmentToPendingPaymentsFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentsFragment_to_pendingPaymentsFragment;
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
      ActionPaymentsFragmentToPendingPaymentsFragment that = (ActionPaymentsFragmentToPendingPaymentsFragment) object;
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
      return "ActionPaymentsFragmentToPendingPaymentsFragment(actionId=" + getActionId() + "){" + "}";
    }
  }

  /**
   * Action to the payment methods screen. PaymentsFragment clears the cached payment methods
   * before using this action id.
   */
  public static class ActionPaymentsFragmentToPaymentMethodsFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentsFragment_to_paymentMethodsFragment;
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
      ActionPaymentsFragmentToPaymentMethodsFragment that = (ActionPaymentsFragmentToPaymentMethodsFragment) object;
      // The classes already match, so this comparison checks the only remaining state, the action
      // id.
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
      return "ActionPaymentsFragmentToPaymentMethodsFragment(actionId=" + getActionId() + "){" + "}";
    }
  }

  /**
   * Action to the more-time-to-pay screen. It carries no arguments, and equality rests on the
   * action id.
   */
  public static class ActionPaymentsFragmentToMoreTimeToPayFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentsFragment_to_moreTimeToPayFragment;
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
      ActionPaymentsFragmentToMoreTimeToPayFragment that = (ActionPaymentsFragmentToMoreTimeToPayFragment) object;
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
      return "ActionPaymentsFragmentToMoreTimeToPayFragment(actionId=" + getActionId() + "){" + "}";
    }
  }

  /**
   * Action to the equal pay screen. The hub logs a separate analytics event for this tap before
   * navigating.
   */
  public static class ActionPaymentsFragmentToEqualPayFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_paymentsFragment_to_equalPayFragment;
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
      ActionPaymentsFragmentToEqualPayFragment that = (ActionPaymentsFragmentToEqualPayFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Same hash rule as the other actions: 31 + action id.
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPaymentsFragmentToEqualPayFragment(actionId=" + getActionId() + "){" + "}";
    }
  }
}
