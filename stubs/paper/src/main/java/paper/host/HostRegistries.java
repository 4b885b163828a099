// The host's registries: values added by key, empty until something fills them.
package paper.host;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.key.Key;
import org.bukkit.Registry;

public final class HostRegistries implements RegistryAccess {
    public static final HostRegistries INSTANCE = new HostRegistries();
    private final Map<RegistryKey<?>, HostRegistry<?>> registries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override public <T> HostRegistry<T> getRegistry(RegistryKey<T> key) {
        // Any key gives a registry, created empty on first use; Paper's registries come filled
        // with the game's entries.
        return (HostRegistry<T>) registries.computeIfAbsent(key, k -> new HostRegistry<>());
    }

    public static final class HostRegistry<T> implements Registry<T> {
        private final Map<Key, T> values = new ConcurrentHashMap<>();

        public void register(Key key, T value) { values.put(key, value); }

        @Override public T get(Key key) { return values.get(key); }

        @Override public Iterator<T> iterator() { return values.values().iterator(); }
    }
}
