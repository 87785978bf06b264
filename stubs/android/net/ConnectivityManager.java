package android.net;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in: the platform's ConnectivityManager. Keeps the network state a subclass reports and
// tells the callbacks whose request that network satisfies.
public abstract class ConnectivityManager {

	public static class NetworkCallback {

		public void onAvailable(Network network) {
		}

		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		}

		public void onLost(Network network) {
		}
	}

	private final Map<NetworkCallback, NetworkRequest> callbacks = new LinkedHashMap<>();
	private volatile Network network;
	private volatile NetworkInfo networkInfo;
	private volatile NetworkCapabilities capabilities;

	public NetworkInfo getActiveNetworkInfo() {
		return this.networkInfo;
	}

	public Network getActiveNetwork() {
		return this.network;
	}

	/**
	 * Only the one active network is listed in this stub, while the platform lists every network
	 * it tracks.
	 */
	public Network[] getAllNetworks() {
		Network network = this.network;
		return network == null ? new Network[0] : new Network[] { network };
	}

	public NetworkCapabilities getNetworkCapabilities(Network network) {
		return network != null && network == this.network ? this.capabilities : null;
	}

	public NetworkInfo getNetworkInfo(Network network) {
		return network != null && network == this.network ? this.networkInfo : null;
	}

	public void registerDefaultNetworkCallback(NetworkCallback networkCallback) {
		registerNetworkCallback(null, networkCallback);
	}

	/**
	 * Callbacks run at once on the calling thread in this stub, while the platform posts them on
	 * its own thread; the platform also throws IllegalArgumentException when a callback is
	 * registered twice, where this stub just replaces its request.
	 */
	public void registerNetworkCallback(NetworkRequest request, NetworkCallback networkCallback) {
		synchronized (this.callbacks) {
			this.callbacks.put(networkCallback, request);
		}
		Network network = this.network;
		if (network != null && satisfies(request, this.capabilities)) {
			networkCallback.onAvailable(network);
		}
	}

	/**
	 * Removing a callback that was never registered does nothing in this stub, while the platform
	 * throws IllegalArgumentException.
	 */
	public void unregisterNetworkCallback(NetworkCallback networkCallback) {
		synchronized (this.callbacks) {
			this.callbacks.remove(networkCallback);
		}
	}

	protected void setActiveNetwork(Network network) {
		this.network = network;
	}

	protected void notifyNetworkCallbacks(boolean available) {
		notifyNetworkCallbacks(this.network, available);
	}

	protected void notifyNetworkCallbacks(Network network, boolean available) {
		doNotifyAvailabilityChange(network, available, matching(getNetworkCapabilities(network)));
	}

	protected void notifyNetworkCallbacks(Network network, NetworkCapabilities capabilities) {
		if (network == this.network) {
			this.capabilities = capabilities;
		}
		doNotifyCapabilitiesChange(network, capabilities, matching(capabilities));
	}

	protected void setAvailable(boolean available, Network network, NetworkInfo networkInfo) {
		NetworkCallback[] matching = matching(getNetworkCapabilities(network));
		this.networkInfo = networkInfo;
		this.network = available ? network : null;
		doNotifyAvailabilityChange(network, available, matching);
	}

	protected void doNotifyCapabilitiesChange(Network network, NetworkCapabilities capabilities,
			NetworkCallback[] networkCallbacks) {
		for (NetworkCallback callback : networkCallbacks) {
			callback.onCapabilitiesChanged(network, capabilities);
		}
	}

	protected void doNotifyAvailabilityChange(Network network, boolean available, NetworkCallback[] networkCallbacks) {
		for (NetworkCallback callback : networkCallbacks) {
			if (available) {
				callback.onAvailable(network);
			} else {
				callback.onLost(network);
			}
		}
	}

	private NetworkCallback[] matching(NetworkCapabilities capabilities) {
		synchronized (this.callbacks) {
			return this.callbacks.entrySet().stream().filter(entry -> satisfies(entry.getValue(), capabilities))
					.map(Map.Entry::getKey).toArray(NetworkCallback[]::new);
		}
	}

	// A null request takes any network; another, one with every capability it names.
	private static boolean satisfies(NetworkRequest request, NetworkCapabilities capabilities) {
		long has = capabilities == null ? 0 : capabilities.capabilities;
		return request == null || (request.networkCapabilities.capabilities & ~has) == 0;
	}
}
