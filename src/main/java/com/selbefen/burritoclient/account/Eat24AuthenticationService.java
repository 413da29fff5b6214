/*
 * Bound service whose onBind returns the binder of an account authenticator; Android calls
 * onCreate, which builds that authenticator, before onBind.
 */
package com.selbefen.burritoclient.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import timber.log.Timber;

public class Eat24AuthenticationService extends Service {

    private Eat24AccountAuthenticator eat24AccountAuthenticator;

    @Override
    public void onCreate() {
        Timber.d("Creating authenticator service");
        eat24AccountAuthenticator = new Eat24AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("Binding authenticator");
        return eat24AccountAuthenticator.getIBinder();
    }
}
