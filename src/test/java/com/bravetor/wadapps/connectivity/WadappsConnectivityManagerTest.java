/*
 * Checks the connectivity manager against the poller it wraps, which the tests reach by
 * reflection. Events for a made-up network are injected into the poller, and each Recorder counts
 * the ones it gets. The tests then assert how request capabilities, the registering feature,
 * repeated registration and a stopped feature change those counts. All tests share one manager, so
 * callbacks left registered by a test stay in place but count only into their own Recorder.
 */
package com.bravetor.wadapps.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import ej.kf.Feature;
import ej.kf.Feature.State;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class WadappsConnectivityManagerTest {

	// One manager, as the kernel makes one; events go through the poller it created.
	private static final WadappsConnectivityManager Manager = new WadappsConnectivityManager();
	/**
	 * This is never the active network, so injected events leave the poller's stored capabilities
	 * unchanged.
	 */
	private static final Network TestNetwork = new Network("test0");

	// Counts the test network's events that registration never sends.
	private static class Recorder extends NetworkCallback {

		int events;

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			// Capability changes count like losses, so one counter covers both kinds of event.
			onLost(network);
		}

		@Override
		public void onLost(Network network) {
			// Compared by identity, so events the poller's timer sends for a real interface are
			// not counted.
			this.events += network == TestNetwork ? 1 : 0;
		}
	}

	private static ConnectivityManager poller() throws Exception {
		// Every test that sends events depends on the manager keeping its poller in this private
		// field.
		Field field = WadappsConnectivityManager.class.getDeclaredField("manager");
		field.setAccessible(true);
		return (ConnectivityManager) field.get(Manager);
	}

	// Sends onLost for false, else onCapabilitiesChanged, along the poller's own path.
	private static void send(Object event) throws Exception {
		// A Boolean maps to the primitive boolean.class because getDeclaredMethod matches exact
		// parameter types; invoke then unboxes the argument.
		Method method = ConnectivityManager.class.getDeclaredMethod("notifyNetworkCallbacks", Network.class,
				event instanceof Boolean ? boolean.class : NetworkCapabilities.class);
		method.setAccessible(true);
		method.invoke(poller(), TestNetwork, event);
	}

	@Test
	public void answersWhatThePollerReports() throws Exception {
		ConnectivityManager poller = poller();
		Network network = poller.getActiveNetwork();
		// assertSame requires the manager to return the poller's own objects.
		assertSame(network, Manager.getActiveNetwork());
		assertSame(poller.getActiveNetworkInfo(), Manager.getActiveNetworkInfo());
		assertSame(poller.getNetworkInfo(network), Manager.getNetworkInfo(network));
		assertSame(poller.getNetworkCapabilities(network), Manager.getNetworkCapabilities(network));
		assertArrayEquals(poller.getAllNetworks(), Manager.getAllNetworks());
	}

	@Test
	public void defaultCallbackGetsThePollersEvents() throws Exception {
		Recorder callback = new Recorder();
		new Feature().run(() -> Manager.registerDefaultNetworkCallback(callback));
		send(false);
		send(new NetworkCapabilities());
		assertEquals(2, callback.events);
	}

	@Test
	public void requestKeepsOnlyTheInternetCapability() throws Exception {
		Recorder internet = new Recorder();
		Recorder other = new Recorder();
		Recorder none = new Recorder();
		// The builder is shared, so other's request names NOT_METERED only, and internet's
		// request, built after INTERNET is added, names both.
		NetworkRequest.Builder builder = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
		new Feature().run(() -> {
			Manager.registerNetworkCallback(builder.build(), other);
			Manager.registerNetworkCallback(builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), internet);
			Manager.registerNetworkCallback(null, none);
		});
		// Internet counts only this event, giving 1, so its request acts as INTERNET alone. Other
		// and none also count the next event, which has no capabilities, giving 2 each.
		send(new NetworkCapabilities().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
		send(new NetworkCapabilities());
		assertEquals(1, internet.events);
		assertEquals(2, other.events);
		assertEquals(2, none.events);
	}

	@Test
	public void onlyTheOwnerUnregistersOneRegistrationACall() throws Exception {
		Feature owner = new Feature();
		Recorder once = new Recorder();
		Recorder twice = new Recorder();
		owner.run(() -> {
			Manager.registerDefaultNetworkCallback(once);
			Manager.registerDefaultNetworkCallback(twice);
			Manager.registerDefaultNetworkCallback(twice);
		});
		Runnable unregister = () -> {
			Manager.unregisterNetworkCallback(once);
			Manager.unregisterNetworkCallback(twice);
		};
		// A feature that does not own the callbacks changes nothing: the next loss gives once 1
		// and twice 2.
		new Feature().run(unregister);
		send(false);
		// The owner removes once and one of twice's two registrations, so the next loss adds 1 to
		// twice only, for a total of 3.
		owner.run(unregister);
		send(false);
		assertEquals(1, once.events);
		assertEquals(3, twice.events);
	}

	@Test
	public void stoppingAFeatureDropsItsCallbacksAlone() throws Exception {
		for (State state : new State[] { State.STOPPED, State.UNINSTALLED }) {
			Feature stopping = new Feature();
			Recorder dropped = new Recorder();
			Recorder kept = new Recorder();
			stopping.run(() -> Manager.registerDefaultNetworkCallback(dropped));
			// Unregistering through another manager instance must leave the shared manager's
			// registration, because dropped still counts the first loss.
			stopping.run(() -> new WadappsConnectivityManager().unregisterNetworkCallback(dropped));
			new Feature().run(() -> Manager.registerDefaultNetworkCallback(kept));
			stopping.setState(State.STARTED);
			send(false);
			// After the stop or uninstall, only kept gets the next loss, giving dropped 1 and kept
			// 2.
			stopping.setState(state);
			send(false);
			assertEquals(1, dropped.events);
			assertEquals(2, kept.events);
		}
	}
}
