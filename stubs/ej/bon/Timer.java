package ej.bon;

// Stand-in: the platform's timer, on a daemon java.util.Timer.
public class Timer extends java.util.Timer {

	public Timer() {
		super(true);
	}
}
