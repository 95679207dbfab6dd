/*
 * On each connectivity broadcast, injects its NetworkUtils from the application graph and passes
 * the currently active network info to it.
 */
package com.evmevex.varsity.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evmevex.varsity.android.MainApplication;

import javax.inject.Inject;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    @Inject NetworkUtils _networkUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is created by the system, so its members are injected here.
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that null is passed on
        // to updateNetworkInfo as is.
        _networkUtils.updateNetworkInfo(connectivityManager.getActiveNetworkInfo());
    }
}
