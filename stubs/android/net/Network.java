package android.net;

// Stand-in: the platform's network handle, naming one interface.
public class Network {

	private final String name;

	public Network(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
