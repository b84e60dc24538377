package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Arguments for the MFA picker. mode is a non-null String with a default of "PICKER"; MfaActivity
 * hands its intent extras over as this bundle.
 */
public class MfaPickerFragmentArgs {
  private String mode = "PICKER";

  private MfaPickerFragmentArgs() {
  }

  @NonNull
  public static MfaPickerFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MfaPickerFragmentArgs __result = new MfaPickerFragmentArgs();
    bundle.setClassLoader(MfaPickerFragmentArgs.class.getClassLoader());
    // An absent mode keeps the default; a null one is rejected.
    if (bundle.containsKey("mode")) {
      String mode;
      mode = bundle.getString("mode");
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      __result.mode = mode;
    }
    return __result;
  }

  @NonNull
  public String getMode() {
    return mode;
  }
}
