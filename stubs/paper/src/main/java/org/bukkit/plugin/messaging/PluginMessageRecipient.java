// Stand-in for Bukkit's PluginMessageRecipient: what a plug-in message can be sent to (a player's connection, or the server's players).
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    /** Sends the message on a channel the source registered as outgoing. */
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
