/*
 * Builds the contact screen. onCreateView inflates the layout, labels three phone rows with a
 * message and a number on a second line, and makes this fragment the click listener for those rows
 * and for the social media and website rows. onClick routes each tap by view id: it logs an
 * analytics event, then dials through ContactUsUtils, opens the social media screen or a
 * disabled-feature dialog, or opens the website.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.ContactUsUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.FormRow;

public class ContactUsFragment extends PacFragment implements View.OnClickListener {

    /**
     * Created in onCreateView from the hosting activity and used only by the social media branch
     * of onClick. Clicks can only arrive after onCreateView has set the listeners, so it is
     * already assigned by then.
     */
    private DialogNotifier dialogNotifier;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        dialogNotifier = new DialogNotifier(getActivity());

        FormRow tabReportDangerousConditions = convertView.findViewById(R.id.tab_report_dangerous_conditions);
        FormRow tabCustomerServiceEn = convertView.findViewById(R.id.tab_customer_service_en);
        FormRow tabCustomerServiceEs = convertView.findViewById(R.id.tab_customer_service_es);

        // Each row shows its message and, on a second line, the call_* string; the matching
        // *_display string is not shown here and is only passed to the dialer in onClick.
        tabReportDangerousConditions.setText(getResources().getString(R.string.msg_report_dangerous_conditions) + "\n" +
                getResources().getString(R.string.call_report_dangerous_conditions));
        tabCustomerServiceEn.setText(getResources().getString(R.string.msg_customer_service_en) + "\n" +
                getResources().getString(R.string.call_customer_service_en));
        tabCustomerServiceEs.setText(getResources().getString(R.string.msg_customer_service_es) + "\n" +
                getResources().getString(R.string.call_customer_service_es));

        tabReportDangerousConditions.setOnClickListener(this);
        tabCustomerServiceEn.setOnClickListener(this);
        tabCustomerServiceEs.setOnClickListener(this);
        convertView.findViewById(R.id.tab_social_media).setOnClickListener(this);
        convertView.findViewById(R.id.tab_website).setOnClickListener(this);

        return convertView;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_contact_us);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }


    @Override
    public void onClick(View view) {
        // A refused tap returns before any analytics event is logged, so it leaves no trace at
        // all.
        if (!ClickThrottling.allowClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tab_report_dangerous_conditions: {
                logAnalyticsEvent(R.string.flurry_event_tap_report_dangerous_conditions);
                String callNumber = getString(R.string.call_report_dangerous_conditions);
                String displayNumber = getString(R.string.call_report_dangerous_conditions_display);
                // The number to dial and the formatted number to display are passed separately,
                // along with the two button labels.
                ContactUsUtils.callPhoneNumber(getActivity(), callNumber, displayNumber, "Call", "Cancel");
                break;
            }
            case R.id.tab_customer_service_en: {
                logAnalyticsEvent(R.string.flurry_event_tap_customer_service_en);
                String callNumber = getString(R.string.call_customer_service_en);
                String displayNumber = getString(R.string.call_customer_service_en_display);
                ContactUsUtils.callPhoneNumber(getActivity(), callNumber, displayNumber, "Call", "Cancel");
                break;
            }
            case R.id.tab_customer_service_es: {
                logAnalyticsEvent(R.string.flurry_event_tap_customer_service_es);
                String callNumber = getString(R.string.call_customer_service_es);
                String displayNumber = getString(R.string.call_customer_service_es_display);
                // This row gets Spanish button labels, where the other two phone rows use English
                // ones.
                ContactUsUtils.callPhoneNumber(getActivity(), callNumber, displayNumber, "Llamar", "Cancelar");
                break;
            }
            case R.id.tab_social_media: {
                logAnalyticsEvent(R.string.flurry_event_tap_social_media);
                // A null result means the feature is enabled and the screen navigates on. Any
                // other string is shown as the body of an info dialog under the generic
                // disabled-feature title, with an Ok button and null as the last argument.
                String errorMessage = ConfigurationManagerAdapter.isSocialMediaFeatureDisabled();
                if (errorMessage == null) {
                    // This is the same action id that
                    // ContactUsFragmentDirections.ActionContactUsFragmentToSocialMediaFragment
                    // reports.
                    navigate(R.id.action_contactUsFragment_to_socialMediaFragment);
                } else {
                    String title = getResources().getString(R.string.general_feature_disabled_prompt);
                    dialogNotifier.makeInfoNotification(
                                    errorMessage,
                                    title,
                                    "Ok",
                                    null).show();
                }
                break;
            }
            case R.id.tab_website:
                logAnalyticsEvent(R.string.flurry_event_tap_tab_website_contact_us);
                ContactUsUtils.openInBrowser(getActivity(), "https://www." + getResources().getString(R.string.intent_filter_host_name));
                break;
        }
    }

}
