/*
 * Lets an authenticated user pick one of their energy accounts from a list, or go to adding a new
 * one. Tapping a regular row stores its position as the selected account index in UserManager,
 * marks user data dirty and pops back; tapping the special row navigates to the add-account
 * screen. While resumed it listens on the Stitch service bus, showing a progress dialog while the
 * tagged service points request runs and closing it when that request's callback arrives. The list
 * and dialog come from onCreateView, which must run before onResume.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.model.SegueType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.AccountsListView;
import com.squareup.otto.Subscribe;

public class AccountSelectionFragment extends PacFragment {
	private String userId;
	private AccountsListView listView;
	/**
	 * Created in onCreateView and shared by onResume, onPause and the bus callback.
	 */
	private DialogNotifier dialog;
	private String nickName;
	private String accountNumber;
	private AccountStatusType accountStatusType;

	private static final String SEGUE_TYPE_KEY = "SEGUE_TYPE_KEY";

	/**
	 * Stores the segue type's string value under SEGUE_TYPE_KEY in the arguments; segueType must
	 * be non-null because value() is called on it.
	 */
	public static AccountSelectionFragment newInstance(SegueType segueType) {
		AccountSelectionFragment accountSelectionFragment = new AccountSelectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString(SEGUE_TYPE_KEY, segueType.value());
		accountSelectionFragment.setArguments(bundle);
		return accountSelectionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_selection, container, false);

		listView = (AccountsListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(makeListOnItemClickListener());

		dialog = new DialogNotifier(getActivity());

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismiss here so no dialog stays open while paused, and unregister to balance the
		// register in onResume so bus events stop arriving.
		if (dialog != null) {
			dialog.dismiss();
		}

		StitchServiceBus.getInstance().unregister(this);
	}

	private AdapterView.OnItemClickListener makeListOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Drops taps that ClickThrottling rejects, so a quick double tap cannot select or
				// navigate twice.
				if (!ClickThrottling.allowClick()) {
					return;
				}

				if (listView.isSpecialItem(position)) {
					navigate(R.id.action_accountSelectionFragment_to_addElectricAccountFragment);
				} else {
					logAnalyticsEvent(R.string.flurry_node_account_selected);
					// Update the selection before popping so the screen below sees the new account
					// when it returns.
					updateSelectedAccount(position);
					pop(); // Pop this fragment off the stack.
				}
			}
		};
	}

	/**
	 * Given an energy account index, update the selected account
	 * 
	 * @param energyAccountIndex The energy account index to set as the selected energy account.
	 */
	private void updateSelectedAccount(int energyAccountIndex) {
		// The list position is used directly as the account index, so list rows and UserManager's
		// account order must match; the index is set first so the following
		// getSelectedEnergyAccount calls read the new account.
		UserManager.getInstance().setSelectedEnergyAccountIndex(energyAccountIndex);
		userId = UserManager.getInstance().getUsername();
		accountNumber = UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount();
		nickName = UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getNickname();
		accountStatusType =
				AccountStatusType.fromValue(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getStatus());

		// Mark the user data as changed after switching accounts.
		UserManager.getInstance().setDirty(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Register before the running-request check so the completion callback can reach
		// onServicePointsRequestComplete.
		StitchServiceBus.getInstance().register(this);

		if (listView != null) {
			// A failed reload is only logged; the list keeps whatever it showed before.
			try {
				listView.reloadEnergyAccounts();
			} catch (Exception e) {
				Log.e("ifdebug", "Failed to access accounts.");
			}
		}

		// Show the progress dialog only while that request runs; onServicePointsRequestComplete
		// dismisses it.
		if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getServicePointsRequestTag())) {
			dialog.progressBarDialog();
		}
	}

	/**
	 * Closes the progress dialog that onResume shows once the tagged service points request ends.
	 */
	@Subscribe
	public void onServicePointsRequestComplete(StitchCallback<?> callback) {
		// Every StitchCallback posted on the bus arrives here; only one whose tag equals the
		// service points tag closes the dialog.
		if (getServicePointsRequestTag().equals(callback.getTag())) {
			dialog.dismiss();
		}
	}

	@Override
	public String getAnalyticsEventDescription() {
		return getString(R.string.flurry_node_account_selection);
	}

	@Override
	public ViewAuthenticationType getAuthenticationType() {
		return ViewAuthenticationType.AUTHENTICATED;
	}

	/**
	 * Get the request tag used to tag the Get Service points request.
	 * 
	 * @return The request tag used to tag the Get Service Point request.
	 */
	private String getServicePointsRequestTag() {
		return getResources().getString(R.string.get_service_points_tag);
	}
}
