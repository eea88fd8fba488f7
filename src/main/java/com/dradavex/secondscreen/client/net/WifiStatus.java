/*
 * Reports whether the active network is a connected Wi-Fi network, using a ConnectivityManager
 * fetched once from the Context.
 */
package com.dradavex.secondscreen.client.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiStatus {

	private final ConnectivityManager mConnectivityManager;

	private WifiStatus(final ConnectivityManager connectivityManager) {
		mConnectivityManager = connectivityManager;
	}

	public static WifiStatus fromContext(final Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return new WifiStatus(connectivityManager);
	}

	public boolean isWifiConnected() {
		final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network yields null and counts as not connected; a connected non-Wi-Fi network
		// also yields false.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
