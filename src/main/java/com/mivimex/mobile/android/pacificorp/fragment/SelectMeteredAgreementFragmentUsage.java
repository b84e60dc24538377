/*
 * Usage variant of the metered agreement picker: it swaps in its own arguments carrying the usage
 * navigation type, the username and the selected customer account, and relays agreement results to
 * the parent.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMeteredAgreementsCallback;
import com.squareup.otto.Subscribe;

/**
 * Handles the dashboard->energy usage->account->select agreement case
 */
public class SelectMeteredAgreementFragmentUsage extends SelectMeteredAgreementFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are set after super.onCreate and override whatever arguments the caller passed,
        // and a selected energy account is required.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NAV_TYPE_KEY", NavType.USAGE);
        bundle.putString("userId", UserManager.getInstance().getUsername());
        bundle.putString("accountNumber", UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        setArguments(bundle);
    }

    /**
     * The handler is annotated again because Otto only finds handlers declared on the registered
     * class itself.
     */
    @Override
    @Subscribe
    public void onGetMeteredAgreementsRequestComplete(GetMeteredAgreementsCallback callback) {
        super.onGetMeteredAgreementsRequestComplete(callback);
    }
}
