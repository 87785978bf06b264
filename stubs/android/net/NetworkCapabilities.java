package android.net;

// Stand-in: the platform's set of network capabilities.
public class NetworkCapabilities {

	public static final int NET_CAPABILITY_NOT_METERED = 11;
	public static final int NET_CAPABILITY_INTERNET = 12;

	long capabilities;

	public boolean hasCapability(int capability) {
		return (this.capabilities & 1L << capability) != 0;
	}

	public NetworkCapabilities addCapability(int capability) {
		this.capabilities |= 1L << capability;
		return this;
	}
}
