package com.mivimex.mobile.android.pacificorp.dto.responses;

import com.mivimex.mobile.android.pacificorp.dto.EnergyAccountSummary;

import java.util.List;

/**
 * Encapsulate the response from the server to the attempt to associate an energy account with the current authenticated user.
 */
public class AssociateEnergyAccountResponse {

	/**
	 * Summaries returned after association. The field is null until set, and the getter returns
	 * this same list instance rather than a copy.
	 */
	private List<EnergyAccountSummary> energyAccountSummaryList;


	public List<EnergyAccountSummary> getEnergyAccountSummaryList() {
		return energyAccountSummaryList;
	}

	public void setEnergyAccountSummaryList(List<EnergyAccountSummary> energyAccountSummaryList) {
		this.energyAccountSummaryList = energyAccountSummaryList;
	}

}
