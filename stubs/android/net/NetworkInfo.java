package android.net;

// Stand-in: the platform's network status.
public class NetworkInfo {

	private final boolean connected;

	public NetworkInfo(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return this.connected;
	}
}
