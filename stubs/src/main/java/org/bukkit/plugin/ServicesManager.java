// Stand-in for Bukkit's ServicesManager: providers of a service by its class.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new LinkedHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Replaces any earlier provider of the service; Bukkit keeps every provider and
        // getRegistration returns the highest-priority one.
        providers.put(service, new RegisteredServiceProvider<>(service, provider, plugin, priority));
    }

    public void unregister(Object provider) {
        providers.values().removeIf(r -> r.getProvider() == provider);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
