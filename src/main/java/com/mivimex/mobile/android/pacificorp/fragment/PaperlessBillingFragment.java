/*
 * Shows the selected energy account's paperless-billing status and lets the user enroll it.
 * onCreateView binds the views, fills the account header and picks one of four ViewAnimator pages
 * from the account's enrolled and eligible flags. Enrolling is asynchronous. The submit button is
 * enabled only while the terms box is checked, and it sends an ebill enroll request with a tagged
 * callback. The result arrives on the event bus at onEnrollEBillRequestComplete. The fragment is
 * subscribed to the bus only between onResume and onPause, and onResume shows the progress dialog
 * again while a request with the same tag is still running.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.EbillEnrollCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.EnrollEbillRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.AccountHeader;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.squareup.otto.Subscribe;

public class PaperlessBillingFragment extends PacFragment implements
        View.OnClickListener{

    /**
     * These values are passed to setDisplayedChild as child indexes, so they must match the order
     * of the animator's children in fragment_paperless_billing. The success page is child 0 and
     * the not-eligible page is child 3.
     */
    private static final int PAPERLESS_BILLING_ENROLLMENT_SUCCESS = 0;
    private static final int PAPERLESS_BILLING_NOT_ENROLLED = 1;
    private static final int PAPERLESS_BILLING_ALREADY_ENROLLED = 2;
    private static final int PAPERLESS_BILLING_NOT_ELIGIBLE = 3;

    ViewAnimator enrollmentViewAnimator;
    LinearLayout layoutAlreadyEnrolled;
    LinearLayout layoutNotEligible;
    LinearLayout layoutNotEnrolled;
    LinearLayout layoutEnrollmentSuccess;
    TextView brandSpecificTerms;
    CheckBox agreeToTermsCheckBox;
    TypefaceButton btnEnrollSubmit;
    AccountHeader pbAccountHeader;
    TypefaceButton notEligibleDone;
    TypefaceButton enrollmentDone;
    TypefaceButton alreadyEnrolledDone;
    PacBar pbTitleBar;

    /**
     * A single progress or info dialog is shared by submit, result handling, onPause and onResume.
     * Each of these either shows it or dismisses it.
     */
    DialogNotifier dialog;

    public static PaperlessBillingFragment newInstance() {
        return new PaperlessBillingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paperless_billing, container, false);
        pbTitleBar = (PacBar) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);
        enrollmentViewAnimator = (ViewAnimator) view.findViewById(R.id.pb_view_animator);
        layoutAlreadyEnrolled = (LinearLayout) view.findViewById(R.id.pb_already_enrolled);
        layoutNotEligible = (LinearLayout) view.findViewById(R.id.pb_not_eligible);
        layoutNotEnrolled = (LinearLayout) view.findViewById(R.id.pb_not_enrolled);
        layoutEnrollmentSuccess = (LinearLayout) view.findViewById(R.id.pb_enrollment_success);
        brandSpecificTerms = (TextView) view.findViewById(R.id.pb_brand_specific_terms_text);
        btnEnrollSubmit = (TypefaceButton) view.findViewById(R.id.pb_btn_enroll_submit);
        agreeToTermsCheckBox = (CheckBox) view.findViewById(R.id.checkbox_agree_to_terms);
        pbAccountHeader = (AccountHeader) view.findViewById(R.id.pb_account_header);
        notEligibleDone = (TypefaceButton) view.findViewById(R.id.pb_btn_not_eligible_done);
        enrollmentDone = (TypefaceButton) view.findViewById(R.id.pb_btn_enrollment_done);
        alreadyEnrolledDone = (TypefaceButton) view.findViewById(R.id.pb_btn_already_enrolled_done);

        // The dialog needs the hosting activity, so it is created here, once the fragment is
        // attached.
        dialog = new DialogNotifier(getActivity());

        notEligibleDone.setEnabled(true);
        enrollmentDone.setEnabled(true);
        alreadyEnrolledDone.setEnabled(true);
        // Submit starts disabled and is enabled only by the checkbox listener below, so enrolling
        // requires agreeing to the terms first.
        btnEnrollSubmit.setEnabled(false);

        notEligibleDone.setOnClickListener(this);
        enrollmentDone.setOnClickListener(this);
        alreadyEnrolledDone.setOnClickListener(this);
        btnEnrollSubmit.setOnClickListener(this);

        // This reads the account the user currently has selected. The same account is read again
        // when the request is built and when success is recorded.
        EnergyAccount account = UserManager.getInstance().getSelectedEnergyAccount();
        showAccountHeader(account);
        showEnrollmentLayout(account);

        agreeToTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This runs on every toggle, including the programmatic uncheck after a failed
                // request, which disables submit again.
                if (isChecked) btnEnrollSubmit.setEnabled(true);
                else btnEnrollSubmit.setEnabled(false);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // After this, bus events are not delivered to this fragment while it is paused. The dialog
        // is dismissed so it does not outlive the visible screen.
        StitchServiceBus.getInstance().unregister(this);
        dialog.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();

        StitchServiceBus.getInstance().register(this);

        // If an enroll request sent earlier is still in flight, for example after the app was
        // backgrounded, the progress dialog comes back. Its result will reach the fragment once it
        // registers again.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getEnrollEbillRequestTag()))
        {
            dialog.progressBarDialog();
        }
    }

    private void showAccountHeader(EnergyAccount account) {
        pbAccountHeader.setAccountNumber(account.getAccountSummary().getCustomerAccount());
        pbAccountHeader.setAccountNickname(account.getAccountSummary().getNickname());
        pbAccountHeader.setAccountStatus(
                AccountStatusType.fromValue(account.getAccountSummary().getStatus()));
    }

    private void showEnrollmentLayout(EnergyAccount account) {
        // The enrolled flag is checked before eligibility, so an enrolled account shows the
        // already-enrolled page whatever its eligibility. An account that is neither enrolled nor
        // eligible gets the not-eligible page.
        if(account.isPaperlessBilling()) {
            showPaperlessBillingAlreadyEnrolledLayout();
        } else if (account.isPaperlessBillingEligible()){
            showPaperlessBillingNotEnrolledLayout();
        } else {
            showPaperlessBillingNotEligibleLayout();
        }
    }

    private void showPaperlessBillingNotEnrolledLayout() {
        enrollmentViewAnimator.setDisplayedChild(PAPERLESS_BILLING_NOT_ENROLLED);
        // Set content text
        if(PacificorpApp.getBrandType() == BrandType.PP) {
            brandSpecificTerms.setText(getResources().getString(R.string.paperless_billing_not_enrolled_text_pp));
        } else if (PacificorpApp.getBrandType() == BrandType.RMP){
            brandSpecificTerms.setText(getResources().getString(R.string.paperless_billing_not_enrolled_text_rmp));
        }
    }

    private void showPaperlessBillingAlreadyEnrolledLayout() {
        logAnalyticsEvent(getResources().getString(R.string.flurry_user_already_enrolled_paperless));
        enrollmentViewAnimator.setDisplayedChild(PAPERLESS_BILLING_ALREADY_ENROLLED);
    }

    private void showPaperlessBillingNotEligibleLayout() {
        logAnalyticsEvent(getResources().getString(R.string.flurry_user_ineligible_for_paperless));
        enrollmentViewAnimator.setDisplayedChild(PAPERLESS_BILLING_NOT_ELIGIBLE);
    }

    private void showPaperlessBillingEnrollmentSuccess() {
        logAnalyticsEvent(getResources().getString(R.string.flurry_user_enrolled_in_paperless_billing));
        // Only the success page changes the title bar.
        pbTitleBar.setTitleText("Paperless Billing Confirmation");
        enrollmentViewAnimator.setDisplayedChild(PAPERLESS_BILLING_ENROLLMENT_SUCCESS);
    }


    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_paperless_billing);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pb_btn_not_eligible_done:
            case R.id.pb_btn_enrollment_done:
            case R.id.pb_btn_already_enrolled_done:
                // All three done buttons leave the screen the same way, popping back.
                pop();
                break;
            case R.id.pb_btn_enroll_submit:
                submitEnrollmentDone();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving while the not-enrolled page is still displayed counts as abandoning enrollment.
        // After a successful enrollment the displayed child is 0, so this event is not logged.
        if(enrollmentViewAnimator.getDisplayedChild() == PAPERLESS_BILLING_NOT_ENROLLED) {
            logAnalyticsEvent(getResources().getString(R.string.flurry_user_abandoned_paperless_enrollment));
        }
    }

    private void submitEnrollmentDone() {
        // This repeats the checkbox gate, so the method also refuses to send a request when the
        // box is unchecked.
        if(!agreeToTermsCheckBox.isChecked())
            return;

        dialog.progressBarDialog();

        // The request carries the org id as the brand, the logged-in username and the selected
        // account's customer account number.
        EnrollEbillRequest request = new EnrollEbillRequest();
        request.setBrand(PacificorpApp.getOrgId());
        request.setUserId(UserManager.getInstance().getUsername());
        request.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());

        // The callback carries the same tag that onResume passes to isServiceRequestRunning. The
        // callback is also the object posted back on the bus.
        EbillEnrollCallback callback = new EbillEnrollCallback(PacificorpStitchManager.getInstance(), getEnrollEbillRequestTag());

        PacificorpStitchManager.getInstance().getCommonService().ebillEnroll(request, callback);
        // The callback is registered as an active request right after the call is issued, under
        // the tag built above.
        PacificorpStitchManager.getInstance().addActiveRequest(callback);

    }

    @Subscribe
    public void onEnrollEBillRequestComplete(EbillEnrollCallback callback) {
        // The dialog is dismissed before either outcome, so the info dialog shown on error does
        // not stack on the progress bar.
        dialog.dismiss();

        if (!callback.hasError())
        {
            // Marking the cached account as enrolled means that building this screen again shows
            // the already-enrolled page.
            UserManager.getInstance().getSelectedEnergyAccount().setPaperlessBilling(true);
            showPaperlessBillingEnrollmentSuccess();
        }
        else
        {
            // Unchecking also disables submit through the listener, so the user must agree again
            // before retrying.
            agreeToTermsCheckBox.setChecked(false);
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getEnrollEbillRequestTag() {
        return getResources().getString(R.string.ebill_enroll_tag);
    }
}
