/*
 * Maps an Android connection's type to one of three categories whose toString yields a lowercase
 * name. getNetworkType sorts the connectivity type constants into WIFI or MOBILE, and leaves every
 * other type, and a null info, as UNKNOWN.
 */
package com.evmevex.varsity.android.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * An enum for defining network types.
 * Values from android.net.ConnectivityManager
 */
public enum NetworkType
{
    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    String _jsName;

    NetworkType(String jsName)
    {
        _jsName = jsName;
    }

    @Override
    public String toString()
    {
        return _jsName;
    }

    /**
     * Retrieve the network type of a NetworkInfo object.
     */
    static public NetworkType getNetworkType(NetworkInfo networkInfo)
    {
        NetworkType networkType = NetworkType.UNKNOWN;

        if (networkInfo != null)
        {
            switch (networkInfo.getType())
            {
            // various WIFI interfaces
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX is grouped with Wi-Fi, and all the mobile subtypes below collapse into
                // MOBILE.
                case ConnectivityManager.TYPE_WIMAX:
                    networkType = NetworkType.WIFI;
                    break;
                // various mobile interfaces
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    networkType = NetworkType.MOBILE;
                    break;
                // Any other type, such as Ethernet or Bluetooth, stays UNKNOWN.
                default:
                    // all other cases: do nothing
                    break;
            }
        }

        return networkType;
    }
}
