/*
 * Lets the app own its account type while refusing every request the framework forwards to an
 * authenticator. Each override throws before reading its arguments, so the outcome does not depend
 * on the account, token type or options given.
 */
package com.selbefen.burritoclient.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Gives the app ownership of its account type. AccountUtils adds the account explicitly and
 * Eat24Credentials keeps the tokens as user data, so nothing here is supported. The framework
 * reports each UnsupportedOperationException to the caller as ERROR_CODE_UNSUPPORTED_OPERATION.
 */
public class Eat24AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Only the base class uses the context; this class keeps no state.
     */
    public Eat24AccountAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * An account cannot be added through this path, for instance from system settings; it must be
     * added directly, without the authenticator.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for any token type, so tokens cannot be obtained through this authenticator.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    /**
     * Fails even for an empty feature array.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        throw new UnsupportedOperationException();
    }
}
