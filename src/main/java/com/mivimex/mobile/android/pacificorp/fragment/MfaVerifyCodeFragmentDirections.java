package com.mivimex.mobile.android.pacificorp.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Navigation action from the verify-code screen to the MFA thank-you screen. It carries no
 * arguments.
 */
public class MfaVerifyCodeFragmentDirections {
  private MfaVerifyCodeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMfaVerifyCodeFragmentToMfaThankYouFragment() {
    return new ActionOnlyNavDirections(R.id.action_mfaVerifyCodeFragment_to_mfaThankYouFragment);
  }
}
