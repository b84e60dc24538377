/*
 * Builds a review screen for a card payment from the shared current PaymentSession and submits it
 * as a Western Union insert-payment request. The pay button is enabled only while the terms
 * checkbox is checked. The request goes out behind a progress dialog. On success the returned
 * payment id is stored on the same session and the app navigates to the confirmation destination.
 * On failure the server's message, or a generic one, is shown in an info dialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.dto.WUAddress;
import com.mivimex.mobile.android.pacificorp.dto.WUPayment;
import com.mivimex.mobile.android.pacificorp.dto.requests.WUInsertPaymentRequest;
import com.mivimex.mobile.android.pacificorp.dto.responses.WUInsertPaymentResponse;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.western_union.WURestServiceManager;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.ContactUsUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.PacUtil;
import com.mivimex.mobile.android.pacificorp.util.TextUtil;

import java.text.NumberFormat;
import java.util.Locale;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewCardPaymentFragment extends PacFragment implements View.OnClickListener {

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_payment_paymentus_review);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_card_payment, container, false);

        // Shared through the PaymentManager singleton, so the amount, fee and card method must be
        // filled in before this screen opens. payButtonPressed and the success callback read the
        // same session again.
        PaymentSession paymentSession = PaymentManager.getInstance().getCurrentPaymentSession();

        TextView tvPacAccountNumberValue = view.findViewById(R.id.label_pac_account_number);
        TextView tvPaymentDateValue = view.findViewById(R.id.label_payment_date);
        TextView tvPaymentAmountValue = view.findViewById(R.id.label_payment_amount);
        TextView tvTransFeeValue = view.findViewById(R.id.label_trans_fee);
        TextView tvTotalPaymentAmount = view.findViewById(R.id.label_total_payment_amount);
        TextView tvCardNumber = view.findViewById(R.id.label_card_number);
        TextView tvExpDate = view.findViewById(R.id.label_exp_date);
        TextView tvBillingZip = view.findViewById(R.id.label_billing_zip);

        TextView disclaimer = view.findViewById(R.id.card_payment_disclaimer);
        // Picks the disclaimer text by brand: PP gets one string, and every other brand gets the
        // other.
        disclaimer.setText(PacificorpApp.getBrandType() == BrandType.PP ?
                R.string.pacific_power_disclaimer :
                R.string.rocky_mountain_power_disclaimer);

        tvPacAccountNumberValue.setText(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());

        // Shows today's date with the full month name, the day without zero padding and a
        // four-digit year.
        tvPaymentDateValue.setText(DateTimeFormat.forPattern("MMMM d, yyyy").print(DateTime.now()));
        // US currency formatting adds the dollar sign and two decimals, e.g. 12.5 becomes
        // "$12.50".
        NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.US);
        tvPaymentAmountValue.setText(fmt.format(paymentSession.getPaymentAmount()));
        tvTransFeeValue.setText(fmt.format(paymentSession.getTransFee()));
        // The total is computed here from amount plus fee rather than read from the session, e.g.
        // 50.00 + 2.95 shows "$52.95".
        tvTotalPaymentAmount.setText(fmt.format(paymentSession.getPaymentAmount().add(paymentSession.getTransFee())));

        String maskedCardNumber = paymentSession.getCardPaymentMethod().getCardNumber();
        // Only the last four characters are shown, so the stored card number must have at least
        // four characters or substring throws.
        tvCardNumber.setText(maskedCardNumber.substring(maskedCardNumber.length() - 4));

        // The expiry is parsed as an ISO date with an optional time part and shown as two-digit
        // month slash four-digit year.
        LocalDate expDateLocal = ISODateTimeFormat.localDateOptionalTimeParser().parseLocalDate(paymentSession.getCardPaymentMethod().getExpDate());
        tvExpDate.setText(DateTimeFormat.forPattern("MM/yyyy").print(expDateLocal));

        tvBillingZip.setText(paymentSession.getCardPaymentMethod().getBillingZipCode());

        CheckBox cbPaymentTerms = view.findViewById(R.id.checkbox_payment_terms);

        // The pay button's enabled state follows the checkbox. getView() is null-checked because
        // the listener can run when the fragment has no view.
        cbPaymentTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View view = getView();
                if (view != null) {
                    TypefaceButton payButton = view.findViewById(R.id.button_pay);
                    payButton.setEnabled(isChecked);
                }
            }
        });
        // The terms text is HTML. LinkMovementMethod is needed for its embedded links to respond
        // to taps.
        cbPaymentTerms.setText(Html.fromHtml(getResources().getString(R.string.wu_terms_verbiage)));
        cbPaymentTerms.setMovementMethod(LinkMovementMethod.getInstance());


        (view.findViewById(R.id.button_pay)).setOnClickListener(this);

        TextView licenseNumberTxt = view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.california_act_text);
        // The California notice is visible only for the PP brand, though its link is set up for
        // every brand.
        licenseNumberTxt.setVisibility(PacificorpApp.getBrandType() == BrandType.PP ? View.VISIBLE : View.GONE);
        // The callback is a Kotlin function type, so it must return Unit.INSTANCE. A tap opens the
        // privacy policy page and records the matching analytics event.
        TextUtil.Companion.setClickableLink(licenseNumberTxt, getString(R.string.california_act_link), () -> {
                    navigateToUrl(getString(R.string.privacy_policy), getString(R.string.flurry_event_tapped_privacy_policy), "");
                    return Unit.INSTANCE;
                },
                false, getResources().getColor(R.color.pac_blue));

        PacUtil.setupPaymentusLinks(view, getActivity());
        return view;
    }

    private void payButtonPressed() {
        // The progress dialog is shown before the request and is dismissed first in both
        // callbacks.
        DialogNotifier dialog = new DialogNotifier(getActivity());
        dialog.progressBarDialog();

        UserManager userManager = UserManager.getInstance();
        PaymentSession paymentSession = PaymentManager.getInstance().getCurrentPaymentSession();

        EnergyAccount account = userManager.getSelectedEnergyAccount();
        WUInsertPaymentRequest request = new WUInsertPaymentRequest();
        // Account type "R" maps to RESIDENTIAL, and any other value maps to COMMERCIAL. equals is
        // called on the type, so a null type throws here.
        if (account.getAccountSummary().getType().equals("R")) {
            request.setAccountType("RESIDENTIAL");
        } else {
            request.setAccountType("COMMERCIAL");
        }
        request.setEmailAddress(userManager.getUserEmail());
        // The full name comes from the name on the card, while the first and last names come from
        // the signed-in user's profile.
        request.setFullName(paymentSession.getCardPaymentMethod().getNameOnCard());
        request.setFirstName(userManager.getFirstName());
        request.setLastName(userManager.getLastName());
        request.setUtilityAccountNum(account.getAccountSummary().getCustomerAccount());

        if (PacificorpApp.getBrandType() == BrandType.PP) {
            request.setOperatingCompany("PP");
        } else {
            request.setOperatingCompany("RMP");
        }

        WUPayment payment = new WUPayment();
        // The request carries the card number as stored in the session, not the four-character
        // form shown on screen.
        payment.setAccountNumber(paymentSession.getCardPaymentMethod().getCardNumber());
        // Formats with two decimals and a US locale so the separator is always a dot, e.g. 52.5
        // becomes "52.50".
        payment.setAmount(String.format(Locale.US, "%.2f", paymentSession.getPaymentAmount()));
        payment.setCvv(paymentSession.getCardPaymentMethod().getCvv());
        payment.setExpDate(paymentSession.getCardPaymentMethod().getExpDate());
        payment.setType("CC");
        WUAddress address = new WUAddress();
        address.setPostalCode(paymentSession.getCardPaymentMethod().getBillingZipCode());

        request.setPayment(payment);
        request.setAddress(address);

        // Set before the call is made, so it stays set whether the payment succeeds or fails.
        UserManager.getInstance().setDirty(true);

        WURestServiceManager.getInstance().getWuRestService().insertPayment(request, new Callback<WUInsertPaymentResponse>() {

            @Override
            public void success(WUInsertPaymentResponse paymentResponse, Response response) {
                dialog.dismiss();
                // The server's payment id becomes the session's confirmation number, set before
                // navigating to the confirmation destination.
                PaymentManager.getInstance().getCurrentPaymentSession().setConfirmationNumber(paymentResponse.getPaymentId());
                navigate(R.id.action_reviewCardPaymentFragment_to_cardPaymentConfirmationFragment);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                String errorMessage = null;
                // Tries to read the server's error body as the same response type. Any parse
                // problem is printed and ignored, and a blank or missing message falls back to the
                // generic text.
                try {
                    WUInsertPaymentResponse paymentResponse = (WUInsertPaymentResponse) retrofitError.getBodyAs(WUInsertPaymentResponse.class);
                    errorMessage = paymentResponse.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isBlank(errorMessage)) {
                    errorMessage = "An error occurred. Please try again.";
                }
                dialog.makeInfoNotification(errorMessage, "Error", "Ok", null).show();
            }

        });

    }

    @Override
    public void onClick(View v) {

        if (!ClickThrottling.allowClick()) {
            return;
        }

        // Only button_pay is registered in this class. The two link cases open their URLs in a
        // browser when those views are wired to this listener.
        switch (v.getId()) {
            case R.id.button_pay:
                payButtonPressed();
                break;
            case R.id.button_payment_terms_link:
                ContactUsUtils.openInBrowser(getActivity(), getString(R.string.payment_terms_url));
                break;
            case R.id.button_payment_privacy_link:
                ContactUsUtils.openInBrowser(getActivity(), getString(R.string.payment_privacy_url));
                break;
        }

    }

}
