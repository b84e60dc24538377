package com.mivimex.mobile.android.pacificorp.base;

import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.viewmodels.PacViewModel;

/**
 * Base for the screens of the MFA flow (MfaActivity). They are shown while a sign-in is still
 * being completed, so, like MfaActivity and the picker, they count as unauthenticated.
 */
public abstract class MvvmMfaBaseFragment<VM extends PacViewModel> extends MvvmPacFragment<VM> {

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }
}
