/*
 * Wraps a network callback and forwards availability, capability-change and loss events to it
 * unchanged, keeping it reachable so the connectivity manager can find this wrapper again when
 * that callback is unregistered.
 */
package com.bravetor.wadapps.connectivity;

import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Kernel network callback class.
 */
public class KernelNetworkCallback extends NetworkCallback {

	private final NetworkCallback featureCallback;

	public KernelNetworkCallback(NetworkCallback callback) {
		this.featureCallback = callback;
	}

	@Override
	public void onAvailable(Network network) {
		this.featureCallback.onAvailable(network);
	}

	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		this.featureCallback.onCapabilitiesChanged(network, networkCapabilities);
	}

	@Override
	public void onLost(Network network) {
		this.featureCallback.onLost(network);
	}

	/**
	 * The manager matches this with equals against the caller's callback to pick which wrapper to
	 * unregister.
	 */
	public NetworkCallback getFeatureCallback() {
		return this.featureCallback;
	}

}
