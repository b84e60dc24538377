/*
 * Outage variant of the metered agreement picker, which builds its own arguments on creation and
 * re-declares the parent's agreements result handler for the event bus.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMeteredAgreementsCallback;
import com.squareup.otto.Subscribe;

public class SelectMeteredAgreementFragmentOutage extends SelectMeteredAgreementFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These arguments replace any the caller supplied, and building them needs a selected
        // energy account with an account summary.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NAV_TYPE_KEY", NavType.OUTAGES);
        bundle.putString("userId", UserManager.getInstance().getUsername());
        bundle.putString("accountNumber", UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        setArguments(bundle);
    }

    @Override
    @Subscribe
    public void onGetMeteredAgreementsRequestComplete(GetMeteredAgreementsCallback callback) {
        super.onGetMeteredAgreementsRequestComplete(callback);
    }
}
