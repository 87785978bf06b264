package ej.components.dependencyinjection;

import java.util.HashMap;
import java.util.Map;

// Stand-in: the platform's service registry, one instance a service.
public class ServiceLoaderFactory {

	private static final ServiceLoaderFactory Loader = new ServiceLoaderFactory();
	private final Map<Class<?>, Object> services = new HashMap<>();

	public static ServiceLoaderFactory getServiceLoader() {
		return Loader;
	}

	public synchronized <T> T getService(Class<T> service, Class<? extends T> implementation) {
		return service.cast(this.services.computeIfAbsent(service, key -> {
			try {
				return implementation.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
