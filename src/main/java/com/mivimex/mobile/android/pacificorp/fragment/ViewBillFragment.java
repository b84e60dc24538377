/*
 * Shows the selected energy account's header and its recent bill statements, and opens a chosen
 * statement as a PDF. onCreateView fills the header and sends a bill-history request, and the
 * result reaches onBillHistoryRequestComplete as a bus event. That handler shows either an
 * empty-state layout or a list of at most six bills, newest first. A tap builds a download URL
 * from the trimmed account id and the bill's unique id and runs PdfDownloadTask into one fixed
 * file. onPdfDownloadComplete then hands that file to a PDF viewer through a FileProvider content
 * Uri. Both flows share one progress dialog, which onPause dismisses.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.request.BillHistoryRequest;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.adapter.BillHistoryListAdapter;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.pdfdwnldtask.PdfDownloadTask;
import com.mivimex.mobile.android.pacificorp.pdfdwnldtask.PdfDownloadTaskListener;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.BillHistoryCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.BillHistory;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.util.ContactUsUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.AccountHeader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ViewBillFragment extends PacFragment implements AdapterView.OnItemClickListener,
        PdfDownloadTaskListener {
    /**
     * Authority string given to FileProvider.getUriForFile in showPdf. It is set in onCreate and
     * must match a provider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static String fileProviderPath;
    /**
     * Absolute path of the single file every downloaded bill goes to and showPdf reads from, so
     * each new download replaces the previous bill.
     */
    private static String internalPath;
    /**
     * Display pattern for bill dates: two-digit month, two-digit day, two-digit year.
     */
    private static final String shortDateFormat = "MM/dd/yy";
    /**
     * Store page offered when no installed app can display the PDF.
     */
    private static final String acrobatReaderPlayStoreUrl = "https://play.google.com/store/apps/details?id=com.adobe.reader";
    /**
     * Upper bound on how many bills sortAndCropList keeps for the list.
     */
    private static int MAX_BILL_HISTORY_LIST_SIZE = 6;

    AccountHeader viewBillAccountHeader;

    RelativeLayout noBillingStatementsLayout;

    RelativeLayout billingStatementsListLayout;

    ListView billingStatementsListView;

    /*
    * Contains a mapping of BillHistory objects lists containing the display date and their matching uniqueId.
    */
    List<BillHistory> billHistoryList;

    /**
     * Both ids are set in onItemClick and read by callPdfDownloadTask to build the download URL.
     */
    private String selectedAccountId;
    private String selectedAccountUniqueId;
    DialogNotifier dialog;

    String pdfIndex;
    /**
     * Kept so onDestroy can cancel a running download; each tap replaces it with a new task.
     */
    private PdfDownloadTask pdfDownloadTask;

    public static ViewBillFragment newInstance() {
        return new ViewBillFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileProviderPath = "com.mivimex.mobile.android.pacificpower.fileprovider";
        // Uses getActivity(), so it needs the fragment to be attached; the static paths are shared
        // by every instance.
        internalPath = getActivity().getFilesDir() + "/bills.pdf";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_bill, container, false);

        // Dialog service
        dialog = new DialogNotifier(getActivity());

        viewBillAccountHeader = (AccountHeader) view.findViewById(R.id.view_bill_account_header);
        noBillingStatementsLayout = (RelativeLayout) view.findViewById(R.id.no_billing_statements_available);
        billingStatementsListLayout = (RelativeLayout) view.findViewById(R.id.billing_statements_list_layout);
        billingStatementsListView = (ListView) view.findViewById(R.id.billing_statements_list_view);

        // Fill the account header
        fillAccountRow();

        // Fetch bill history
        getBillHistory();

        billingStatementsListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onBillHistoryRequestComplete receives bus events only while registered, that is between
        // here and onPause.
        StitchServiceBus.getInstance().register(this);

        // getBillHistory shows no spinner itself. The spinner appears here whenever the request
        // tagged by getBillHistoryTag is still running, including when the user comes back to a
        // paused screen.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getBillHistoryTag())) {
            dialog.progressBarDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StitchServiceBus.getInstance().unregister(this);
        // Dismissed so the dialog does not outlive the visible screen; onResume shows it again if
        // the request is still pending.
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running when the screen goes is cancelled, so it opens nothing.
        if (pdfDownloadTask != null) {
            pdfDownloadTask.cancel(true);
        }
    }

    private void fillAccountRow() {
        // Needs a selected energy account; its summary supplies the number, nickname and status,
        // with the status mapped through AccountStatusType.fromValue.
        EnergyAccount energyAccount = UserManager.getInstance().getSelectedEnergyAccount();
        viewBillAccountHeader.setAccountNumber(energyAccount.getAccountSummary().getCustomerAccount());
        viewBillAccountHeader.setAccountNickname(energyAccount.getAccountSummary().getNickname());
        viewBillAccountHeader.setAccountStatus(AccountStatusType.fromValue(energyAccount.getAccountSummary().getStatus()));
    }

    private void showNoBillingLayout() {
        billingStatementsListLayout.setVisibility(View.GONE);
        noBillingStatementsLayout.setVisibility(View.VISIBLE);

    }

    private void showBillingStatementsList() {
        noBillingStatementsLayout.setVisibility(View.GONE);
        billingStatementsListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the request from the brand, username and selected account number and tags the
     * callback with getBillHistoryTag. The callback is also added as an active request on the
     * stitch manager, which is what onResume's running check looks up by tag.
     */
    private void getBillHistory() {
        BillHistoryRequest request = new BillHistoryRequest();
        request.setBrand(PacificorpApp.getOrgId());
        request.setUserId(UserManager.getInstance().getUsername());
        request.setAccountId(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        BillHistoryCallback callback = new BillHistoryCallback(getBillHistoryTag());
        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).getBillHistory(request, callback);
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onBillHistoryRequestComplete(BillHistoryCallback callback) {
        // Dismissed before branching so no outcome (empty, list or error) leaves the spinner up.
        dialog.dismiss();
        if (!callback.hasError()) {
            // A successful but empty response shows the no-statements layout instead of an empty
            // list.
            if (callback.getResponse().size() == 0) // edge case.
            {
                showNoBillingLayout();
            } else {
                initBillHistoryListView(callback.getResponse());
            }
        } else {
            // On error neither layout is switched; only an info dialog with the service's message
            // appears.
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }

    }

    private void initBillHistoryListView(List<BillHistory> rawList) {

        // The cropped list is kept in billHistoryList so onItemClick can map a tapped position to
        // the same item the adapter shows.
        billHistoryList = sortAndCropList(rawList);
        BillHistoryListAdapter billHistoryListAdapter = new BillHistoryListAdapter(getActivity(), R.layout.bill_history_item, billHistoryList);
        billingStatementsListView.setAdapter(billHistoryListAdapter);

        showBillingStatementsList();

    }

    /*
     * Converts each item's date to the short display format, sorts the items newest first and keeps at most
     * MAX_BILL_HISTORY_LIST_SIZE of them.
     */
    private List<BillHistory> sortAndCropList(List<BillHistory> rawList) {
        // Each bill is copied into a new BillHistory that holds only the display date and unique
        // id, so the items in rawList stay unchanged.
        List<BillHistory> tempList = new ArrayList<>();

        for (int i = 0; i < rawList.size(); i++) {
            BillHistory historyItem = new BillHistory();
            // convertDateToReadableFormat throws on a date Joda cannot parse, which aborts the
            // whole list build.
            historyItem.setDate(convertDateToReadableFormat(rawList.get(i).getDate()));
            historyItem.setUniqueID(rawList.get(i).getUniqueID());

            tempList.add(historyItem);
        }

        // The comparator parses the already converted dates with this formatter from DateTimeUtil.
        final SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtil.getDateFormatterShortest());

        Collections.sort(tempList, new Comparator<BillHistory>() {
            public int compare(BillHistory o1, BillHistory o2) {
                int result = 0;
                try {
                    if (o1.getDate()!= null && o2.getDate() != null) {
                        Date d1 = sdf.parse(o1.getDate());
                        Date d2 = sdf.parse(o2.getDate());
                        // Returns 1 when o1 is earlier, so later dates sort ahead of earlier ones.
                        return d1.before(d2) ? 1:-1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing date or a parse failure leaves result at 0, so that pair is treated as
                // equal.
                return result;
            }
        });

        // With ten bills only the six newest come back; with six or fewer the whole list does.
        // subList returns a view backed by tempList.
        if (tempList.size() >= MAX_BILL_HISTORY_LIST_SIZE) {
            return tempList.subList(0, MAX_BILL_HISTORY_LIST_SIZE); //only keep the most recent items.
        } else {
            return tempList;
        }
    }

    /**
     * Logs the tapped row's 1-based position, so position 0 is logged as 1, then stores the ids
     * the download URL needs and starts the download.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flurry tracking
        logAnalyticsEvent(getResources().getString(R.string.flurry_user_viewed_statement) + " " +
                String.valueOf(position + 1));

        // For a 12-character account number the first 10 characters are sent, so the number must
        // have at least two characters here.
        String accountIdString = UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount(); /* The bill
         request takes the account id without its last two characters */
        selectedAccountId = accountIdString.substring(0, accountIdString.length() - 2);

        // The uniqueId is not displayed, it is simply a property of the billHistory object.
        // So here we do not get the string of the item selected, we get the whole object.
        selectedAccountUniqueId = billHistoryList.get(position).getUniqueID();

        // The result of this download comes back through onPdfDownloadComplete.
        callPdfDownloadTask();

    }

    private void callPdfDownloadTask() {
        // The spinner stays until onPdfDownloadComplete dismisses it.
        dialog.progressBarDialog();
        pdfDownloadTask = new PdfDownloadTask();
        // Registers this fragment so onPdfDownloadComplete receives the outcome.
        pdfDownloadTask.setPdfDownloadTaskListener(this);

        // Appends the bill endpoint and both ids as query parameters to the configured feature
        // base URL.
        String url = ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getConfig()
                .getFeatureURL() +
                "/1.0.0/account/getBill.pdf?accountId=" + selectedAccountId + "&uniqueId=" + selectedAccountUniqueId;

        // internalPath is passed along with the URL and is the same path showPdf later opens.
        pdfDownloadTask.execute(url, internalPath);
    }

    /**
     * Parses an ISO-8601 timestamp with Joda-Time and reprints it as month/day/two-digit year;
     * input Joda cannot parse throws IllegalArgumentException.
     */
    private String convertDateToReadableFormat(String rawString) {
        DateTime dt = DateTime.parse(rawString);
        DateTimeFormatter fmt = DateTimeFormat.forPattern(shortDateFormat);
        return fmt.print(dt);
    }

    /*
     * Called when the pdf download task has finished; opens the pdf on success, otherwise shows an error.
     */
    @Override
    public void onPdfDownloadComplete(Boolean success) {
        dialog.dismiss();
        if (success) {
            showPdf();
        } else {
            dialog.makeInfoNotification("Download was not successful, Please try agian.", "Download Error", "Ok", null).show();
        }
    }

    private void showPdf() {
        try {
            File file = new File(internalPath);
            // Wraps the private file in a content Uri under fileProviderPath, because another app
            // cannot read this app's files directory directly.
            Uri path = FileProvider.getUriForFile(getActivity(), fileProviderPath, file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            // setFlags replaces all existing flags, so it must come before addFlags or the read
            // grant would be lost. NO_HISTORY keeps the viewer out of the back stack.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Gives the receiving viewer temporary read access to the content Uri.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles ACTION_VIEW for application/pdf. The dialog's
            // second button opens the store page in a browser.
            dialog.makeYesNoDialog("Your device doesn't have a PDF viewer. Please install one and try again.",
                    "Ok", "Install Acrobat",
                    (dialogInterface, i) -> dialogInterface.dismiss(),
                    (dialogInterface, i) -> ContactUsUtils.openInBrowser(getActivity(), acrobatReaderPlayStoreUrl))
                    .show();
            e.printStackTrace();
        }
    }

    private String getBillTag() {
        return getResources().getString(R.string.get_bill_tag);
    }

    /**
     * The same tag is passed to BillHistoryCallback in getBillHistory and checked in onResume, so
     * both uses must read this one resource.
     */
    private String getBillHistoryTag() {
        return getResources().getString(R.string.bill_history_tag);
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getResources().getString(R.string.flurry_node_view_bill);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }
}
