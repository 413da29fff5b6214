package com.selbefen.burritoclient.account;

/**
 * Name and type of the AccountManager account that holds the OAuth2 tokens.
 */
public class AccountConfig {
    private String accountName;
    private String accountType;

    public AccountConfig(String accountName, String accountType) {
        this.accountName = accountName;
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Must match the accountType that the app declares for Eat24AccountAuthenticator in its
     * authenticator xml, or AccountManager refuses to add the account.
     */
    public String getAccountType() {
        return accountType;
    }
}
