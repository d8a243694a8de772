/*
 * Reports whether the device has a connected network and whether the active network is Wi-Fi. Both
 * answers come from the ConnectivityManager's active network info, reached through the application
 * context.
 */
package de.mirorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.mirorix.application.MyApplication;

public class NetworkState
{
	private static NetworkInfo activeNetwork()
	{
		final ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static boolean isConnected()
	{
		final NetworkInfo network = activeNetwork();
		// When there is no active network info, the device counts as disconnected.
		return network != null && network.isConnected();
	}

	public static boolean isWifi()
	{
		final NetworkInfo network = activeNetwork();
		// Only the network type is checked here; whether the network is connected is left to
		// isConnected.
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
