/*
 * Manages the device account, of the type named in the client configuration, on which other code
 * stores its data. createAccount removes every account of that type, then adds one under the
 * configured name with no password or extras. getAccount returns the first account of that type,
 * or null. SecurityException from the account manager is logged, not thrown, so callers must be
 * ready for a null account.
 */
package com.selbefen.burritoclient.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;

import com.selbefen.burritoclient.BurritoClient;

import timber.log.Timber;

public class AccountUtils {

    /**
     * Create account in AccountManager.
     */
    public static void createAccount(Context context) {
        removeAccount(context);
        AccountManager accountManager = AccountManager.get(context);
        AccountConfig accountConfig = BurritoClient.getConfiguration().getAccountConfig();
        Account account = new Account(accountConfig.getAccountName(), accountConfig.getAccountType());

        try {
            // A failure here is only logged, so getAccount may still return null afterwards.
            accountManager.addAccountExplicitly(account, null, null);
        } catch (SecurityException e) {
            Timber.e(e, "Setting up account...FAILED Account could not be added.You are probably missing the xml/auth.xml file");
        }
    }

    /**
     * Remove created accounts in AccountManager
     *
     * @param context is required because of use of AccountManager.
     */
    @TargetApi(22)
    private static void removeAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        AccountConfig accountConfig = BurritoClient.getConfiguration().getAccountConfig();

        try {
            for (Account account : accountManager.getAccountsByType(accountConfig.getAccountType())) {
                // The four-argument removeAccount needs API 22, as the annotation declares; with
                // null callback and handler, the result is not awaited before the loop moves on.
                accountManager.removeAccount(account, null, null, null);
            }
            Timber.d("Removing existing accounts...DONE");
        } catch (SecurityException e) {
            Timber.e(e);
        }
    }

    /**
     * Return first created account for current application in AccountManager.
     *
     * @return First created account or null.
     */
    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        AccountConfig accountConfig = BurritoClient.getConfiguration().getAccountConfig();

        try {
            Account[] accounts = accountManager.getAccountsByType(accountConfig.getAccountType());

            if (accounts.length > 0) {
                return accounts[0];
            }
        } catch (SecurityException e) {
            Timber.e(e);
        }
        return null;
    }
}
