/*
 * Holds the list of energy accounts from an account details response, read and replaced whole
 * through its getter and setter.
 */
package com.mivimex.mobile.android.pacificorp.dto.responses;

import com.mivimex.mobile.android.pacificorp.dto.EnergyAccount;

import java.util.List;

public class AccountDetailsResponse {

	private List<EnergyAccount> energyAccounts;


	public List<EnergyAccount> getEnergyAccounts() {
		return energyAccounts;
	}

	public void setEnergyAccounts(List<EnergyAccount> energyAccounts) {
		this.energyAccounts = energyAccounts;
	}
}
