/*
 * Payments hub with five tabs; each tap logs an analytics event and opens one payment screen.
 * onCreateView sets this fragment as the click listener on every tab, and onClick routes by view
 * id. Opening payment methods first clears PaymentManager's cached list.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;

public class PaymentsFragment extends PacFragment implements View.OnClickListener {
    public static PaymentsFragment newInstance() {
        return new PaymentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceStafe) {
        super.onCreate(savedInstanceStafe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments, container, false);

        // set up listeners for tabs
        view.findViewById(R.id.tab_make_a_payment).setOnClickListener(this);
        view.findViewById(R.id.tab_pending_payments).setOnClickListener(this);
        view.findViewById(R.id.tab_payment_methods).setOnClickListener(this);
        view.findViewById(R.id.tab_more_time_to_pay).setOnClickListener(this);
        view.findViewById(R.id.tab_equal_pay).setOnClickListener(this);

        return view;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_payments);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onClick(View view) {
        // Throttled taps are dropped before any logging or navigation.
        if (!ClickThrottling.allowClick())
            return;
        // A view id not listed here falls through and does nothing.
        switch (view.getId()) {
            case R.id.tab_equal_pay:
                logAnalyticsEvent(R.string.flurry_event_tapped_equal_pay_from_hamburger_menu);
                navigate(R.id.action_paymentsFragment_to_equalPayFragment);
                break;
            case R.id.tab_payment_methods:
                logAnalyticsEvent(R.string.flurry_event_tap_payment_methods);
                // With the cache cleared, PaymentMethodsFragment.onResume sees a null list and
                // fetches fresh data instead of showing an older list.
                PaymentManager.getInstance().clearPaymentMethods();
                navigate(R.id.action_paymentsFragment_to_paymentMethodsFragment);
                break;
            case R.id.tab_pending_payments:
                logAnalyticsEvent(R.string.flurry_event_tap_pending_payments);
                navigate(R.id.action_paymentsFragment_to_pendingPaymentsFragment);
                break;
            case R.id.tab_more_time_to_pay:
                logAnalyticsEvent(R.string.flurry_event_tap_more_time_to_pay);
                navigate(R.id.action_paymentsFragment_to_moreTimeToPayFragment);
                break;
            case R.id.tab_make_a_payment:
                logAnalyticsEvent(R.string.flurry_event_tap_make_a_payment);
                navigate(R.id.action_paymentsFragment_to_makeAPaymentFragment);
                break;
        }

    }
}
