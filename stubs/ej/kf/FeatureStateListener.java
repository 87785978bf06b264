package ej.kf;

// Stand-in: the platform's feature state listener.
public interface FeatureStateListener {

	void stateChanged(Feature feature, Feature.State oldState);
}
