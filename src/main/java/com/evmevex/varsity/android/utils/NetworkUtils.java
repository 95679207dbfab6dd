package com.evmevex.varsity.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The current connectivity. It starts from the network active when the app starts; after that,
 * ConnectivityBroadcastReceiver feeds every change through {@link #updateNetworkInfo}.
 */
@Singleton
public class NetworkUtils
{
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;
    /**
     * volatile so that a read on any thread sees the latest update without locking.
     */
    private volatile NetworkInfo _networkInfo;

    @Inject
    public NetworkUtils(Context context, SignalFactory signalFactory)
    {
        _networkChangedSignal = signalFactory.createSignal();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * The active network, or null when none is up.
     */
    public NetworkInfo getNetworkInfo()
    {
        return _networkInfo;
    }

    public boolean isOnline()
    {
        // Read once, so the null check and isConnected() see the same object even if an update
        // lands in between.
        NetworkInfo networkInfo = _networkInfo;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Dispatches the network info (null when no network is up) on every change.
     */
    public Signal<NetworkInfo> getNetworkChangedSignal()
    {
        return _networkChangedSignal;
    }

    public void updateNetworkInfo(NetworkInfo networkInfo)
    {
        // The field is set before the dispatch, so listeners that call isOnline() see the new
        // state.
        _networkInfo = networkInfo;
        _networkChangedSignal.dispatch(networkInfo);
    }
}
