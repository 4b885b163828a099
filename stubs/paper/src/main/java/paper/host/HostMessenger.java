// The host's plug-in messenger: which outgoing channels each plug-in registered.
package paper.host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

final class HostMessenger implements Messenger {
    private final Map<String, Set<String>> outgoing = new ConcurrentHashMap<>();

    /**
     * Channel names are not validated here, unlike Bukkit, which throws on an invalid channel
     * name.
     */
    @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin.getName(), p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin.getName(), Set.of()).contains(channel);
    }
}
