/*
 * Shows the Equal Pay screen for the user's selected energy account and lets an eligible account
 * enroll in budget billing. onCreateView binds the views, and then showAppropriateView chooses one
 * of the ViewAnimator's children: the enrolled summary, the not-enrolled form, or the not-eligible
 * notice. The not-enrolled form appears only after a budget billing info request returns. The info
 * and enrollment requests are sent through PacificorpStitchManager, and their callbacks come back
 * on StitchServiceBus to the @Subscribe handlers, which are registered only between onResume and
 * onPause. Both flows read and write the selected account's budget billing info held by
 * UserManager, so the info response has to succeed before the enroll button can be enabled.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.BudgetBillingEnrollmentCallback;
import com.caltavik.stitchclientandroid.dto.request.BudgetBillingInfoRequest;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.BudgetBillingInfoCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.BudgetBillingEnrollmentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.AccountHeader;
import com.mivimex.mobile.android.pacificorp.view.TitleBar;
import com.squareup.otto.Subscribe;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class EqualPayFragment extends PacFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    
    AccountHeader equalPayAccountHeader;
    CheckBox rollOverCheckBox;
    CheckBox settleUpCheckBox;
    CheckBox agreeToTermsCheckBox;
    /**
     * Set only by the info-request handler; onCheckedChanged requires it before enabling the
     * enroll button, so enrolling never runs without a payment amount from the server.
     */
    Boolean budgetBillingInfoSuccessful = false;

    TitleBar equalPayTitleBar;
    ViewAnimator equalPayViewAnimator;
    DialogNotifier dialog;
    TypefaceButton doneEnrollmentSuccessBtn;
    TypefaceButton enrollBtn;
    TypefaceButton doneNotEligibleBtn;
    TextView equalPayAgreeToTermsPrompt;
    TextView enrollmentSuccessPrompt;
    TextView alreadyEnrolledPrompt;

    TextView notEnrolledMonthlyAmount;
    TextView commonLayoutMonthlyAmount;
    TextView commonLayoutReviewMonth;
    TextView commonLayoutReviewType;

    /**
     * Built in onCreateView with pattern "#0.00": 85 becomes "85.00", 0.5 becomes "0.50" and
     * 1234.5 becomes "1234.50", since the pattern has no grouping separator.
     */
    NumberFormat formatter;

    /**
     * Child positions in the ViewAnimator; the enrollment-success and already-enrolled screens
     * share child 1, and showCommonEnrolledView tells them apart by toggling two prompts.
     */
    private static final int EQUAL_PAY_NOT_ENROLLED_LAYOUT_INDEX = 0;
    private static final int EQUAL_PAY_ENROLLMENT_SUCCESS_LAYOUT_INDEX = 1;
    private static final int EQUAL_PAY_ALREADY_LAYOUT_INDEX = 1;
    private static final int EQUAL_PAY_NOT_ELIGIBLE_LAYOUT_INDEX = 2;

    public EqualPayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     */
    public static EqualPayFragment newInstance() {

        return new EqualPayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_equal_pay, container, false);
        // The dialog is created before showAppropriateView runs below, because that call may
        // immediately show a progress dialog for the info request.
        dialog = new DialogNotifier(getActivity());

        formatter = new DecimalFormat("#0.00");
        equalPayTitleBar = (TitleBar)v.findViewById(R.id.equal_pay_title_bar);
        equalPayViewAnimator = (ViewAnimator)v
                .findViewById(R.id.equal_pay_view_animator);
        equalPayAccountHeader = (AccountHeader)v
                .findViewById(R.id.equal_pay_account_header);
        rollOverCheckBox = (CheckBox)v
                .findViewById(R.id.checkbox_equal_pay_rollover);
        settleUpCheckBox = (CheckBox)v
                .findViewById(R.id.checkbox_equal_pay_settle_up);
        agreeToTermsCheckBox = (CheckBox)v
                .findViewById(R.id.checkbox_equal_pay_agree_terms);
        doneEnrollmentSuccessBtn = (TypefaceButton)v
                .findViewById(R.id.equal_pay_enrollment_success_btn);
        doneNotEligibleBtn = (TypefaceButton)v
                .findViewById(R.id.equal_pay_not_eligible_done_btn);
        enrollBtn = (TypefaceButton)v.findViewById(R.id.equal_pay_enroll_btn);
        enrollmentSuccessPrompt = (TextView)v
                .findViewById(R.id.enrollment_success_prompt);
        alreadyEnrolledPrompt = (TextView)v
                .findViewById(R.id.already_enrolled_prompt);
        notEnrolledMonthlyAmount = (TextView)v
                .findViewById(R.id.equal_pay_not_enrolled_monthly_amount);
        commonLayoutMonthlyAmount = (TextView)v
                .findViewById(R.id.equal_pay_common_layout_monthly_payment);
        commonLayoutReviewMonth = (TextView)v
                .findViewById(R.id.equal_pay_common_layout_review_month);
        commonLayoutReviewType = (TextView)v
                .findViewById(R.id.equal_pay_common_layout_review_type);
        equalPayAgreeToTermsPrompt = (TextView)v
                .findViewById(R.id.equal_pay_agree_to_terms);

        rollOverCheckBox.setOnCheckedChangeListener(this);
        settleUpCheckBox.setOnCheckedChangeListener(this);
        agreeToTermsCheckBox.setOnCheckedChangeListener(this);
        // The enroll button starts disabled and is re-enabled only by onCheckedChanged once its
        // conditions hold.
        enrollBtn.setEnabled(false);
        enrollBtn.setOnClickListener(this);
        doneEnrollmentSuccessBtn.setOnClickListener(this);
        doneEnrollmentSuccessBtn.setEnabled(true);
        doneNotEligibleBtn.setOnClickListener(this);
        doneNotEligibleBtn.setEnabled(true);

        // Order matters: the views must be bound first, and showAppropriateView may start a
        // network request, so it comes last.
        fillAccountHeaderView();
        setAgreeToTermsText();
        showAppropriateView();

        return v;
    }

    private void fillAccountHeaderView() {

        // Assumes UserManager already holds a selected account with a summary; the same account
        // object is read and changed throughout this fragment.
        EnergyAccount energyAccount = getSelectedEnergyAcount();
        equalPayAccountHeader.setAccountNumber(energyAccount.getAccountSummary()
                .getCustomerAccount());
        equalPayAccountHeader.setAccountNickname(energyAccount
                .getAccountSummary().getNickname());
        equalPayAccountHeader.setAccountStatus(AccountStatusType
                .fromValue(energyAccount.getAccountSummary().getStatus()));
    }

    @Override
    public void onResume() {

        super.onResume();

        // While unregistered, the @Subscribe handlers below receive nothing from the bus, so
        // callbacks are handled only while the fragment is resumed.
        StitchServiceBus.getInstance().register(this);
        // Only the enrollment request tag is checked here; if an enrollment is still in flight
        // after a pause, the progress dialog is shown again.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(
                getBudgetBillingEnrollmentRequestTag()))
            dialog.progressBarDialog();
    }

    @Override
    public void onPause() {

        super.onPause();

        StitchServiceBus.getInstance().unregister(this);
        // The progress dialog is dismissed on pause and is restored by onResume if the enrollment
        // request is still running.
        dialog.dismiss();
    }

    private void showAppropriateView() {

        // Enrolled accounts show their stored summary, eligible accounts fetch the info needed for
        // the form, and all others see the not-eligible screen.
        if (getSelectedEnergyAcount().isBudgetBilling()) {
            Double paymentAmount = getSelectedEnergyAcount()
                    .getBudgetBillingInfo().getPaymentAmount();
            // The server month is 1-based and the month-name array is 0-based, so a review month
            // of 3 gives index 2, which is "March" in an English locale.
            int reviewMonth = getSelectedEnergyAcount().getBudgetBillingInfo()
                    .getReviewMonth() - 1;// - 1 Because the month list starts
                                          // from 0 index
            String reviewType = getSelectedEnergyAcount()
                    .getBudgetBillingInfo().getReviewType();
            String reviewMonthStr = new DateFormatSymbols().getMonths()[reviewMonth];

            showCommonEnrolledView(false, paymentAmount, reviewMonthStr,
                    reviewType);
        }
        else if (!getSelectedEnergyAcount().isBudgetBilling()
                && getSelectedEnergyAcount().isBudgetBillingEligible()) {

            // The not-enrolled form is shown later by onBudgetBillingInfoRequestComplete, not
            // here.
            submitEqualPayInfoRequest();
        }
        else {
            showNotEligibleView();
        }
    }

    private void showNotEligibleView() {

        logAnalyticsEvent(getResources().getString(
                R.string.flurry_user_ineligible_for_equal_pay));
        // Also logs an analytics event each time the ineligible screen is shown.
        equalPayViewAnimator.setDisplayedChild(EQUAL_PAY_NOT_ELIGIBLE_LAYOUT_INDEX);
    }

    private void showNotEnrolledView(Double paymentAmount) {

        equalPayViewAnimator
                .setDisplayedChild(EQUAL_PAY_NOT_ENROLLED_LAYOUT_INDEX);
        // The amount comes from the info response; for example 85.0 is shown as "Your monthly
        // payment will be: $85.00" with the amount in bold.
        setSpannableText(notEnrolledMonthlyAmount,
                "Your monthly payment will be: ",
                "$" + formatter.format(paymentAmount));

    }

    private void setAgreeToTermsText() {

        // The link range below is tied to this exact text, so any change to the wording means the
        // span offsets must be updated too.
        SpannableString agreeToTermsString = new SpannableString(
                "I agree to the Terms and Conditions of Equal Pay enrollment.");
        // Makes "Terms and Conditions" a link to the terms page
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                navigateToUrl(
                        R.string.equal_pay_terms_path,
                        R.string.flurry_event_tapped_equal_pay_terms, -1);
            }
        };
        agreeToTermsString.setSpan(clickableSpan, 15, 35,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        equalPayAgreeToTermsPrompt.setText(agreeToTermsString);
        // Without LinkMovementMethod, the ClickableSpan would not react to taps.
        equalPayAgreeToTermsPrompt.setMovementMethod(LinkMovementMethod
                .getInstance());

    }

    private void showCommonEnrolledView(boolean isNewlyEnrolled,
            Double paymentAmount, String reviewMonthStr, String reviewType) {

        // A new enrollment changes the title bar and shows the success prompt; an existing
        // enrollment shows the already-enrolled prompt and logs an analytics event. Both cases
        // display the same child.
        if (isNewlyEnrolled) {
            enrollmentSuccessPrompt.setVisibility(View.VISIBLE);
            alreadyEnrolledPrompt.setVisibility(View.GONE);
            equalPayTitleBar.setTitle("Equal Pay Confirmation");
            equalPayViewAnimator
                    .setDisplayedChild(EQUAL_PAY_ENROLLMENT_SUCCESS_LAYOUT_INDEX);
        }
        else {
            logAnalyticsEvent(getResources().getString(
                    R.string.flurry_user_already_enrolled_equal_pay));
            enrollmentSuccessPrompt.setVisibility(View.GONE);
            alreadyEnrolledPrompt.setVisibility(View.VISIBLE);
            equalPayViewAnimator.setDisplayedChild(EQUAL_PAY_ALREADY_LAYOUT_INDEX);
        }

        // For example, "Monthly Payment: " (17 characters) followed by "$85.00" puts the bold span
        // over characters 17 to 23.
        setSpannableText(commonLayoutMonthlyAmount, "Monthly Payment: ",
                "$"
                        + formatter.format(paymentAmount));
        setSpannableText(commonLayoutReviewMonth, "Annual Review Month: ",
                reviewMonthStr);
        setSpannableText(commonLayoutReviewType, "Review Type: ",
                getReviewTypestring(reviewType));
    }

    @Override
    public String getAnalyticsEventDescription() {

        return getResources().getString(R.string.flurry_node_equal_pay);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {

        return ViewAuthenticationType.AUTHENTICATED;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(
     * android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The rollover and settle-up boxes exclude each other. Unchecking the other box calls this
        // method again with isChecked false, so it does not loop.
        if (buttonView.getId() == settleUpCheckBox.getId()
                && buttonView.isChecked()) {
            rollOverCheckBox.setChecked(false);
        }
        else if (buttonView.getId() == rollOverCheckBox.getId()
                && buttonView.isChecked()) {
            settleUpCheckBox.setChecked(false);
        }

        // Enroll is enabled only if the info request succeeded, exactly one review type is chosen,
        // and the terms box is checked; any other state disables it.
        if (budgetBillingInfoSuccessful
                && (rollOverCheckBox.isChecked() || settleUpCheckBox
                        .isChecked())
                && agreeToTermsCheckBox.isChecked())
            enrollBtn.setEnabled(true);
        else
            enrollBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.equal_pay_enroll_btn:

            // The amount sent is the one stored from the info response, not a value entered by the
            // user.
            submitEqualPayEnrollRequest(getSelectedEnergyAcount()
                    .getBudgetBillingInfo().getPaymentAmount());

            break;
        // Both done buttons just leave this screen.
        case R.id.equal_pay_enrollment_success_btn:
        case R.id.equal_pay_not_eligible_done_btn:

            pop();

            break;

        default:
            break;
        }
    }

    private void submitEqualPayInfoRequest() {

        // The progress dialog stays up until onBudgetBillingInfoRequestComplete dismisses it.
        dialog.progressBarDialog();
        BudgetBillingInfoRequest request = new BudgetBillingInfoRequest();
        request.setAccountId(UserManager.getInstance()
                .getSelectedEnergyAccount().getAccountSummary()
                .getCustomerAccount());
        request.setBrand(PacificorpApp.getOrgId());
        request.setUserId(UserManager.getInstance().getUsername());

        // The tag ties this callback to the request so PacificorpStitchManager can track it.
        BudgetBillingInfoCallback requestCallback = new BudgetBillingInfoCallback(
                getBudgetBillingInfoRequestTag());
        PacStitchClient service = (PacStitchClient) PacificorpStitchManager.getInstance()
                .getService(PacStitchClient.class);
        service.budgetBillingInfo(request, requestCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(requestCallback);
    }

    @Subscribe
    public void onBudgetBillingInfoRequestComplete(
            BudgetBillingInfoCallback requestCallback) {

        dialog.dismiss();
        // On success, the payment amount and review month from the response are copied into the
        // account's budget billing info. These stored values are what the enroll request and the
        // success screen read later.
        if (!requestCallback.hasError()) {

            budgetBillingInfoSuccessful = true;
            getSelectedEnergyAcount()
                    .getBudgetBillingInfo().setPaymentAmount(
                            requestCallback.getResponse().getPaymentAmount());
            getSelectedEnergyAcount()
                    .getBudgetBillingInfo().setReviewMonth(
                            requestCallback.getResponse().getReviewMonth());

            showNotEnrolledView(getSelectedEnergyAcount()
                    .getBudgetBillingInfo().getPaymentAmount());
        }
        else {
            // On error, the form is never shown; pressing OK on the error dialog leaves the
            // screen.
            budgetBillingInfoSuccessful = false;
            dialog.makeInfoNotification(requestCallback.getErrorMessage(),
                    "Error", "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            pop();
                        }
                    }).show();
        }
    }

    /**
     * Returns "A" for rollover and otherwise "S". The enroll button is enabled only when one box
     * is checked, so "S" here means settle up was chosen.
     */
    private String getReviewTypeFromCheckbox() {

        // "A" = rollover... "S" = settle up
        if (rollOverCheckBox.isChecked())
            return "A";
        else
            return "S";
    }

    /**
     * Any code other than "S" or "A" (case-insensitive) maps to a single space, including the " "
     * stored after a failed enrollment.
     */
    private String getReviewTypestring(String reviewType) {

        // "A" = rollover... "S" = settle up
        if (reviewType.equalsIgnoreCase("S"))
            return "Settle Up";
        else if (reviewType.equalsIgnoreCase("A"))
            return "Rollover";
        else
            return " ";
    }

    /**
     * Reads the review type from the check boxes when the request is built, and copies it and the
     * amount into the account so the success screen can show them. The review month is not set
     * here; it still comes from the earlier info response.
     */
    private void submitEqualPayEnrollRequest(Double monthlyBillVal) {

        dialog.progressBarDialog();

        BudgetBillingEnrollmentRequest request = new BudgetBillingEnrollmentRequest();
        request.setAccountId(UserManager.getInstance()
                .getSelectedEnergyAccount().getAccountSummary()
                .getCustomerAccount());
        request.setBrand(PacificorpApp.getOrgId());
        request.setUserId(UserManager.getInstance().getUsername());
        request.setReviewType(getReviewTypeFromCheckbox());
        request.setMonthlyAmount(monthlyBillVal);

        getSelectedEnergyAcount().getBudgetBillingInfo().setPaymentAmount(
                monthlyBillVal);
        getSelectedEnergyAcount().getBudgetBillingInfo().setReviewType(
                getReviewTypeFromCheckbox());

        // Unlike the info callback, this one is given the manager as well as the tag.
        BudgetBillingEnrollmentCallback requestCallback = new BudgetBillingEnrollmentCallback(
                PacificorpStitchManager.getInstance(),
                getBudgetBillingEnrollmentRequestTag());
        PacificorpStitchManager.getInstance().getCommonService()
                .budgetBillingEnroll(request, requestCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(requestCallback);
    }

    @Subscribe
    public void onBudgetEnrollmentRequestComplete(
            BudgetBillingEnrollmentCallback requestCallback) {

        dialog.dismiss();
        // Any exception thrown while building the result view is caught and logged by message, so
        // the fragment stays on its current child.
        try {
            if (!requestCallback.hasError()) {
                logAnalyticsEvent(getActivity().getResources().getString(
                        R.string.flurry_user_enrolled_in_equal_pay));
                // Marking the account as budget billing makes a later showAppropriateView take the
                // enrolled branch without a new request.
                getSelectedEnergyAcount().setBudgetBilling(true);
                Double paymentAmount = getSelectedEnergyAcount()
                        .getBudgetBillingInfo().getPaymentAmount();
                int reviewMonth = getSelectedEnergyAcount()
                        .getBudgetBillingInfo().getReviewMonth() - 1;// - 1
                                                                     // Because
                                                                     // the
                                                                     // month
                                                                     // list
                                                                     // starts
                                                                     // from 0
                                                                     // index
                String reviewType = getSelectedEnergyAcount()
                        .getBudgetBillingInfo().getReviewType();
                // An index of 0 or less is clamped to 0, so a stored review month of 0 or -1 shows
                // the first month name instead of going out of bounds.
                String reviewMoothStr = new DateFormatSymbols().getMonths()[(reviewMonth > 0) ? reviewMonth
                        : 0];
                showCommonEnrolledView(true, paymentAmount,
                        reviewMoothStr, reviewType);
            }
            else {
                // On failure, the review type and month are reset so the values just set in
                // submitEqualPayEnrollRequest are not kept; the error dialog has no listener and
                // leaves the form in place.
                getSelectedEnergyAcount().getBudgetBillingInfo().setReviewType(
                        " ");
                getSelectedEnergyAcount().getBudgetBillingInfo().setReviewMonth(
                        -1);

                dialog.makeInfoNotification(requestCallback.getErrorMessage(),
                        "Error", "Ok", null).show();
            }
        }

        catch (Exception e) {
            Log.e(getTag(), e.getMessage());
        }
    }

    /**
     * These tags come from string resources, so getResources requires the fragment to be attached.
     */
    private String getBudgetBillingEnrollmentRequestTag() {

        return getResources().getString(R.string.budget_billing_enroll_tag);
    }

    private String getBudgetBillingInfoRequestTag() {

        return getResources().getString(R.string.budget_billing_info_tag);
    }

    /**
     * Bolds only boldStr. If boldStr is null, both the concatenation and String.valueOf produce
     * "null", so the span still covers four characters.
     */
    private void setSpannableText(TextView tv, String normalStr, String boldStr) {

        SpannableStringBuilder spannable = new SpannableStringBuilder(normalStr
                + boldStr);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), normalStr.length(),
                normalStr.length() + String.valueOf(boldStr).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }

    @Override
    public void onStop() {

        super.onStop();
        // Logs abandonment when the fragment stops while child 0, the not-enrolled form, is
        // displayed. Child 0 is also the ViewAnimator's default child before any setDisplayedChild
        // call.
        if (equalPayViewAnimator.getDisplayedChild() == EQUAL_PAY_NOT_ENROLLED_LAYOUT_INDEX)
            logAnalyticsEvent(getResources().getString(
                    R.string.flurry_user_abandoned_equal_pay_enrollment));
    }

    /**
     * Every read goes through UserManager, so changes made here are visible to other code holding
     * the same account object.
     */
    private EnergyAccount getSelectedEnergyAcount() {

        return UserManager.getInstance().getSelectedEnergyAccount();
    }

}
