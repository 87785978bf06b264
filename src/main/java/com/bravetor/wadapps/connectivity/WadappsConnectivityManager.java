package com.bravetor.wadapps.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import ej.bon.Timer;
import ej.components.dependencyinjection.ServiceLoaderFactory;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.net.PollerConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Isolated {@link ConnectivityManager}.
 * <p>
 * Each network callback registered from this {@link WadappsConnectivityManager}
 * is wrapped in a {@link KernelNetworkCallback} and linked to the module that
 * registered it. Only that module can unregister it. When a feature is stopped
 * or uninstalled, all its registered network callbacks are unregistered.
 * <p>
 * Delegates to a {@link PollerConnectivityManager}.
 */
public final class WadappsConnectivityManager extends ConnectivityManager implements FeatureStateListener {

	private ConnectivityManager manager;

	/**
	 * Keyed by owning module; every wrapper given to this instance's delegate stays listed
	 * under its owner until unregistered or the feature stops.
	 */
	private final Map<Module, List<KernelNetworkCallback>> callbacks = new HashMap<>();

	/**
	 * Isolated {@link ConnectivityManager}.
	 * <p>
	 * Creates a {@link PollerConnectivityManager} to access networks status.
	 */
	public WadappsConnectivityManager() {
		// Registered first, so callbacks registered through this instance are cleaned up when
		// their feature stops.
		Kernel.addFeatureStateListener(this);
		// Call the getter to load the ConnectivityManager.
		getManager();
	}

	@Override
	public NetworkInfo getActiveNetworkInfo() {
		return getManager().getActiveNetworkInfo();
	}

	@Override
	public Network getActiveNetwork() {
		return getManager().getActiveNetwork();
	}

	@Override
	public Network[] getAllNetworks() {
		return getManager().getAllNetworks();
	}

	@Override
	public NetworkCapabilities getNetworkCapabilities(Network network) {
		return getManager().getNetworkCapabilities(network);
	}

	@Override
	public NetworkInfo getNetworkInfo(Network network) {
		return getManager().getNetworkInfo(network);
	}

	@Override
	public void registerDefaultNetworkCallback(NetworkCallback networkCallBack) {
		synchronized (this.callbacks) {
			// Read the owner before Kernel.enter(), which makes the kernel the context owner.
			Module module = Kernel.getContextOwner();
			Kernel.enter();
			// Each call creates a new wrapper, so registering the same callback twice leaves two
			// entries.
			KernelNetworkCallback callback = add(module, networkCallBack);
			getManager().registerDefaultNetworkCallback(callback);
			Kernel.exit();
		}
	}

	@Override
	public void registerNetworkCallback(NetworkRequest req, NetworkCallback networkCallBack) {

		synchronized (this.callbacks) {
			Module module = Kernel.getContextOwner();
			Kernel.enter();
			// Filter new requests on network connectivity (drop other
			// capabilities).
			NetworkRequest kernelReq = null;
			// A null request is passed on as null. Any other request keeps only the internet
			// capability, so one without it becomes an empty request.
			if (req != null) {
				NetworkRequest.Builder kernelReqBuilder = new NetworkRequest.Builder();
				if (req.networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
					kernelReqBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				}
				kernelReq = kernelReqBuilder.build();
			}

			KernelNetworkCallback callback = add(module, networkCallBack);
			getManager().registerNetworkCallback(kernelReq, callback);
			Kernel.exit();
		}
	}

	@Override
	public void unregisterNetworkCallback(NetworkCallback networkCallBack) {

		synchronized (this.callbacks) {
			Module module = Kernel.getContextOwner();
			Kernel.enter();
			// Only the caller's own list is searched, so a module cannot unregister another
			// module's callback. If nothing matches, the delegate receives null.
			KernelNetworkCallback callback = remove(module, networkCallBack);
			getManager().unregisterNetworkCallback(callback);
			Kernel.exit();
		}
	}

	@Override
	public void stateChanged(Feature module, Feature.State oldState) {

		// Unregister all owned callbacks.
		Feature.State newState = module.getState();
		// Other transitions keep the callbacks registered.
		if (newState.equals(Feature.State.STOPPED) || newState.equals(Feature.State.UNINSTALLED)) {
			synchronized (this.callbacks) {
				Kernel.enter();
				// Removing the whole entry drops the map's reference to the stopped feature.
				List<KernelNetworkCallback> ownedCallbacks = this.callbacks.remove(module);
				if (ownedCallbacks != null) {
					for (KernelNetworkCallback callback : ownedCallbacks) {
						getManager().unregisterNetworkCallback(callback);
					}
				}
				Kernel.exit();
			}
		}
	}

	//
	// The following methods overriding the superclass throw
	// exceptions. They manipulate low-level network data and are not
	// supported here.
	//

	/**
	 * Throws an exception.
	 */
	@Override
	protected void setActiveNetwork(Network network) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void notifyNetworkCallbacks(boolean available) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void notifyNetworkCallbacks(Network network, boolean available) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void notifyNetworkCallbacks(Network network, NetworkCapabilities capabilities) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void setAvailable(boolean available, Network network, NetworkInfo networkInfo) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void doNotifyCapabilitiesChange(Network network, NetworkCapabilities capabilities,
			NetworkCallback[] networkCallBacks) {
		throw new RuntimeException();
	}

	/**
	 * Throws an exception.
	 */
	@Override
	protected void doNotifyAvailabilityChange(Network network, boolean available, NetworkCallback[] networkCallbacks) {
		throw new RuntimeException();
	}

	/**
	 * Synchronized so concurrent first calls create a single poller; the constructor calls this
	 * once to create it up front.
	 */
	private synchronized ConnectivityManager getManager() {
		if (this.manager == null) {
			this.manager = new PollerConnectivityManager(ServiceLoaderFactory.getServiceLoader().getService(Timer.class,Timer.class));
		}
		return this.manager;
	}

	/**
	 * Callers hold the callbacks lock.
	 */
	private KernelNetworkCallback add(Module module, NetworkCallback callback) {
		List<KernelNetworkCallback> ownedCallbacks = this.callbacks.get(module);
		if (ownedCallbacks == null) {
			ownedCallbacks = new ArrayList<>();
			this.callbacks.put(module, ownedCallbacks);
		}
		KernelNetworkCallback kernelCallback = new KernelNetworkCallback(callback);
		ownedCallbacks.add(kernelCallback);
		return kernelCallback;
	}

	private KernelNetworkCallback remove(Module module, NetworkCallback callback) {
		KernelNetworkCallback result = null;
		List<KernelNetworkCallback> ownedCallbacks = this.callbacks.get(module);
		if (ownedCallbacks != null) {
			// Only the first matching wrapper is removed.
			for (KernelNetworkCallback kernelCallback : ownedCallbacks) {
				if (kernelCallback.getFeatureCallback().equals(callback)) {
					ownedCallbacks.remove(kernelCallback);
					result = kernelCallback;
					// Required: iterating further after removing from the list would throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
		return result;
	}
}
