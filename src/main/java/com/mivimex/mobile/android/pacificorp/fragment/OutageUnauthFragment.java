/*
 * Lets a signed-out user look up service points for an outage by phone number, ZIP code and name.
 * onCreateView adds a character filter to the name field and a phone formatter to the phone field,
 * and gives each of the three fields a text watcher that enables continue only when all three are
 * valid. Continue shows a progress dialog, stores the name on UserManager and sends a tagged
 * service point request. The result comes back on the service bus, which the fragment joins in
 * onResume and leaves in onPause. On success it stores the service points and moves to service
 * selection; on failure it shows the error in a dialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavik.sdkcore.ui.listener.OnClickListenerThrottled;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetServicePointsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetServicePointRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetServicePointsResponse;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.ArrayUtils;

public class OutageUnauthFragment extends PacFragment {

    /**
     * Characters getNameFilter accepts in the name: ASCII letters, digits, period, apostrophe,
     * hyphen, parentheses and space, plus the two escaped characters placed between the letter
     * runs.
     */
    private static final String ALLOWED_NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqr" +
            '\u200c' + '\u200b' + "stuvwxyz0123456789.'-() ";

    /**
     * The length is counted after non-digits are stripped, so "(555) 123-4567" becomes
     * "5551234567", which is 10 digits.
     */
    public static final int PHONE_NUMBER_LENGTH = 10;

    private TypefaceEditText phoneNumber;
    private TypefaceEditText zipCode;
    private TypefaceEditText name;
    private TypefaceButton continueButton;
    private TextView header;

    /**
     * The dialog is created in onCreateView and shared by the submit step, the result handler,
     * onResume and onPause.
     */
    private DialogNotifier dialog;

    public static OutageUnauthFragment newInstance() {
        return new OutageUnauthFragment();
    }

    /* ==================================== Overrides =============================================== */

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed so it does not outlive the visible screen. Unregistering
        // afterwards stops results from reaching this fragment while it is paused.
        if (dialog != null) {
            dialog.dismiss();
        }
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        StitchServiceBus.getInstance().register(this);

        // onPause dismissed the dialog, so if the tagged request is still running it is shown
        // again here. The result will reach this fragment through the bus registration just above.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getServicePointsRequestTag())) {
            dialog.progressBarDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_outage_unauth, container, false);

        phoneNumber = rootView.findViewById(R.id.field_phone_number);
        zipCode = rootView.findViewById(R.id.field_zip_code);
        name = rootView.findViewById(R.id.field_name);

        // The name filter is appended rather than replacing the existing filters, so filters
        // already on the field stay in force.
        InputFilter[] originalFilters = name.getFilters();
        InputFilter[] newInputFilters = ArrayUtils.add(originalFilters, getNameFilter());
        name.setFilters(newInputFilters);

        header = rootView.findViewById(R.id.header);
        header.setText("Enter the phone number of the " + getString(R.string.utility_name) + " electric account where the outage is occurring.");
        continueButton = rootView.findViewById(R.id.button_continue);

        phoneNumber.addTextChangedListener(new PhoneFormatter());
        // Each field gets its own watcher instance, but every watcher rechecks all three fields.
        // Editing any one field therefore refreshes the button state.
        phoneNumber.addTextChangedListener(new OutageUnauthTextWatcher());
        zipCode.addTextChangedListener(new OutageUnauthTextWatcher());
        name.addTextChangedListener(new OutageUnauthTextWatcher());

        dialog = new DialogNotifier(getActivity());

        continueButton.setOnClickListener(new OnClickListenerThrottled() {
            @Override
            public void onClicked(View view) {
                // The keyboard is hidden before the request starts and the progress dialog
                // appears.
                ScreenUtils.hideSoftKeyboard(getActivity());
                submitServicePointRequest();
            }
        });

        return rootView;
    }

    private InputFilter getNameFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is not allowed, returning "" drops the
                // whole insertion; null accepts it unchanged. For example, pasting "Ann#" inserts
                // nothing.
                for (int i = start; i < end; i++) {
                    if (ALLOWED_NAME_CHARS.indexOf(source.charAt(i)) < 0) {
                        return "";
                    }
                }

                return null;
            }
        };
    }

    /* ==================================== Overrides =============================================== */

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_outage_unauth_lookup);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }

    /* ============================= Private Methods ==================================================== */

    private String getPhoneNumberString() {
        String rawPhoneNumber = phoneNumber.getText().toString();
        // Strips every non-digit, so the formatter's punctuation does not count toward the
        // ten-digit length or reach the request.
        return rawPhoneNumber.replaceAll("[^\\d]", "");
    }

    private String getNameString() {
        String rawPhoneNumber = name.getText().toString();
        // Returns the name field's text trimmed, so a name of only spaces counts as empty.
        return rawPhoneNumber.trim();
    }

    private void submitServicePointRequest() {
        // The progress dialog opens before the request and is closed in
        // onGetServicePointsRequestComplete.
        dialog.progressBarDialog();

        GetServicePointRequest request = new GetServicePointRequest();
        request.setPhone(getPhoneNumberString());
        request.setPostalCode(zipCode.getText().toString());
        request.setBrand(PacificorpApp.getOrgId());
        UserManager.getInstance();
        UserManager.setUnAuthUserName(getNameString());


        // The callback carries the same resource tag that onResume checks to learn whether this
        // request is still running.
        GetServicePointsCallback callback = new GetServicePointsCallback(getServicePointsRequestTag());

        PacStitchClient pacStitchClient = (PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        pacStitchClient.getServicePoints(request, callback);

        // The callback is registered as active so isServiceRequestRunning can report the request
        // while it runs.
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    /**
     * The bus calls this with the finished callback, but only while the fragment is registered
     * between onResume and onPause.
     */
    @Subscribe
    public void onGetServicePointsRequestComplete(GetServicePointsCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            GetServicePointsResponse response = (GetServicePointsResponse) callback.getResponse();
            // The service points are stored before navigating, so the next screen can read them
            // from ServicePointsManager.
            ServicePointsManager.getInstance().setItems(response.getServicePoints());
            navigate(R.id.action_outageUnauthFragment_to_selectServiceFragment,
                SelectServiceFragment.newInstanceBundle(SelectServiceFragment.NavType.OUTAGES));
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getServicePointsRequestTag() {
        // The tag is read from resources, so every call returns the same value and the submit step
        // and onResume agree on it.
        return getResources().getString(R.string.get_service_points_tag);
    }

    public class OutageUnauthTextWatcher implements TextWatcher {

        /**
         * The ZIP length is checked on the raw text, without stripping any characters.
         */
        public static final int ZIP_CODE_LENGTH = 5;

        /**
         * Reset to true at the start of each afterTextChanged, then cleared by any invalid field
         * in handleFieldAndButtonState.
         */
        private boolean buttonEnabled;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            buttonEnabled = true;

            String phoneString = getPhoneNumberString();
            String zipString = zipCode.getText().toString();
            String nameString = getNameString();

            handleFieldAndButtonState(phoneNumber, phoneString.length() == PHONE_NUMBER_LENGTH);
            handleFieldAndButtonState(zipCode, zipString.length() == ZIP_CODE_LENGTH);
            handleFieldAndButtonState(name, nameString.length() > 0);

            continueButton.setEnabled(buttonEnabled);
        }

        /**
         * A valid field always has its error state cleared. An invalid field disables the button
         * but is marked as an error only while it has focus, so fields not being edited are not
         * flagged.
         */
        private void handleFieldAndButtonState(TypefaceEditText field, boolean fieldStateValid) {
            if (fieldStateValid) {
                field.setInErrorState(false);
            } else {
                buttonEnabled = false;
                if (field.hasFocus()) {
                    field.setInErrorState(true);
                }
            }
        }
    }
}
