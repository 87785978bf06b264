package ej.kf;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in: the platform's kernel, a host program.
public final class Kernel extends Module {

	static final List<FeatureStateListener> Listeners = new CopyOnWriteArrayList<>();
	private static final Kernel Instance = new Kernel();
	private static final ThreadLocal<Deque<Module>> Owners = ThreadLocal.withInitial(ArrayDeque::new);

	public static void addFeatureStateListener(FeatureStateListener listener) {
		Listeners.add(listener);
	}

	public static Module getContextOwner() {
		Module owner = Owners.get().peek();
		return owner == null ? Instance : owner;
	}

	public static void enter() {
		enter(Instance);
	}

	static void enter(Module owner) {
		Owners.get().push(owner);
	}

	public static void exit() {
		Owners.get().pop();
	}
}
