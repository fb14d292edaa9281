/*
 * Reports whether the device currently has a connected active network, which ServerListActivity
 * checks before posting.
 */
package com.cyronor.communityapp.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constants {

    public static boolean CheckInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When no network is active the result is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
