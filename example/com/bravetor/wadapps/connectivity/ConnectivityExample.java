/*
 * Shows the kernel reading the current network once, then two features using the same manager in
 * turn. Feature A registers for the default network. Feature B registers for an unmetered internet
 * network, tries to remove A's callback, and is then stopped. Last, A removes its own callback.
 * Calls made inside run have that feature as context owner; the first calls, outside any run, are
 * the kernel's.
 */
package com.bravetor.wadapps.connectivity;

import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import ej.kf.Feature;

// Does the kernel's part: creates the connectivity manager and uses it as two features.
public class ConnectivityExample {

	public static void main(String[] args) {
		WadappsConnectivityManager manager = new WadappsConnectivityManager();
		Network network = manager.getActiveNetwork();
		// Info and capabilities are read only when a network was found, so the capability lookup
		// is never made for null.
		System.out.println(network == null ? "No network" : "Network " + network + ", connected "
				+ manager.getActiveNetworkInfo().isConnected() + ", internet "
				+ manager.getNetworkCapabilities(network).hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				+ ", networks " + manager.getAllNetworks().length);
		Feature a = new Feature();
		Feature b = new Feature();
		NetworkCallback callbackA = printer("A");
		a.run(() -> manager.registerDefaultNetworkCallback(callbackA));
		b.run(() -> manager.registerNetworkCallback(new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build(), printer("B")));
		// B does not own callbackA, so this call should leave A's registration in place.
		b.run(() -> manager.unregisterNetworkCallback(callbackA));
		// Stopping B should drop the registration B made, so B prints nothing more.
		b.setState(Feature.State.STOPPED);
		a.run(() -> manager.unregisterNetworkCallback(callbackA));
		System.out.println("B tried to unregister A's callback, B stopped, A unregistered its own");
	}

	private static NetworkCallback printer(String feature) {
		// Only onAvailable is overridden, so losses and capability changes print nothing.
		return new NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				System.out.println(feature + ": available " + network);
			}
		};
	}
}
