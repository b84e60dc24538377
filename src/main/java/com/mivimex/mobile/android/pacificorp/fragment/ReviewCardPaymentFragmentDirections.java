/*
 * Navigation directions for the single action from the card payment review to the card payment
 * confirmation destination. The action carries no arguments, so each instance differs only by its
 * fixed action id, and equality and hashing use that id alone.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class ReviewCardPaymentFragmentDirections {
  public static ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment actionReviewCardPaymentFragmentToCardPaymentConfirmationFragment(
      ) {
    return new ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment();
  }

  public static class ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment implements NavDirections {
    public ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment() {
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public int getActionId() {
      return R.id.action_reviewCardPaymentFragment_to_cardPaymentConfirmationFragment;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    @NonNull
    public Bundle getArguments() {
      // A new empty bundle is returned on every call, because this action defines no arguments.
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
      ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment that = (ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment) object;
      // Instances are equal when they are the same class with the same action id. Because the id
      // is fixed, any two instances compare equal.
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash is 31 plus the action id, e.g. an id of 7 gives 38, so equal instances hash
      // alike.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionReviewCardPaymentFragmentToCardPaymentConfirmationFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
