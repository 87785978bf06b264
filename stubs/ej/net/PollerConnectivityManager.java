package ej.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import ej.bon.Timer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.TimerTask;

// Stand-in: the platform's poller of this machine's network interfaces.
public class PollerConnectivityManager extends ConnectivityManager {

	public PollerConnectivityManager(Timer timer) {
		poll();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				poll();
			}
		}, 1000, 1000);
	}

	private void poll() {
		Network found = null;
		try {
			for (NetworkInterface candidate : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (candidate.isUp() && !candidate.isLoopback() && candidate.getInetAddresses().hasMoreElements()) {
					found = new Network(candidate.getName());
					break;
				}
			}
		} catch (SocketException e) {
			// Interfaces that cannot be read give no network.
		}
		Network active = getActiveNetwork();
		if (String.valueOf(found).equals(String.valueOf(active))) {
			return;
		}
		if (active != null) {
			setAvailable(false, active, new NetworkInfo(false));
		}
		if (found != null) {
			setActiveNetwork(found);
			notifyNetworkCallbacks(found,
					new NetworkCapabilities().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
			setAvailable(true, found, new NetworkInfo(true));
		}
	}
}
