/*
 * Reports whether the device has a connected network. It checks Wi-Fi, then mobile data, then
 * whatever network is active, and returns true at the first one that is connected. Any exception
 * along the way, including one caused by a null context, yields false.
 */
package com.syveza.shora_baghershahr.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker{
    /**
     * Static, so every instance shares the context passed to the most recently constructed one.
     */
    private static Context context;

    public NetworkChecker(Context context) {
        this.context=context;
    }


    public boolean isNetworkAvailable()
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            // A last check that covers an active connection that is neither of the two typed
            // lookups above.
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
