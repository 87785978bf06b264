package ej.kf;

// Stand-in: the platform's feature, an installed application, with the kernel's side of it.
public class Feature extends Module {

	public enum State {
		INSTALLED, STARTED, STOPPED, UNINSTALLED
	}

	private State state = State.INSTALLED;

	public State getState() {
		return this.state;
	}

	public void setState(State state) {
		State oldState = this.state;
		this.state = state;
		for (FeatureStateListener listener : Kernel.Listeners) {
			listener.stateChanged(this, oldState);
		}
	}

	public void run(Runnable code) {
		Kernel.enter(this);
		try {
			code.run();
		} finally {
			Kernel.exit();
		}
	}
}
