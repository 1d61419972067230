package com.calvetia.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Accounts {

	/**
	 * Returns the names of the Google accounts on this device, in the order AccountManager lists
	 * them; empty when there are none.
	 */
	public static List<String> getAccountNames(Context context) {
		List<String> accountNames = new ArrayList<String>();
		// Only accounts of type "com.google" are listed; accounts of other providers are left out.
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			accountNames.add(account.name);
		}
		return accountNames;
	}
}
