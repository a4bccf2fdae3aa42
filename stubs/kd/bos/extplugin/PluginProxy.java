// Stand-in for the host platform's API (kd.bos), which cannot be had here.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The extensions registered for an extension point through java.util.ServiceLoader, else the
 * default alone.
 */
public class PluginProxy<T> {
	private final List<T> plugins = new ArrayList<>();

	public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPoint, Object filter) {
		PluginProxy<T> proxy = new PluginProxy<>();
		ServiceLoader.load(type).forEach(proxy.plugins::add);
		if (proxy.plugins.isEmpty()) {
			proxy.plugins.add(defaultImpl);
		}
		return proxy;
	}

	public List<T> getPlugins() {
		return plugins;
	}
}
