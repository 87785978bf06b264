package android.net;

// Stand-in: the platform's request for a network's capabilities.
public class NetworkRequest {

	public final NetworkCapabilities networkCapabilities = new NetworkCapabilities();

	public static class Builder {

		private long capabilities;

		public Builder addCapability(int capability) {
			this.capabilities |= 1L << capability;
			return this;
		}

		public NetworkRequest build() {
			NetworkRequest request = new NetworkRequest();
			request.networkCapabilities.capabilities = this.capabilities;
			return request;
		}
	}
}
