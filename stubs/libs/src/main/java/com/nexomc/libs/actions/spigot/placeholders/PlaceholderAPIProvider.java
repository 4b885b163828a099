// Stand-in for the actions library's PlaceholderAPIProvider: PlaceholderAPI's placeholders for a player; PlaceholderAPI has no stand-in, so text passes unchanged.
package com.nexomc.libs.actions.spigot.placeholders;

import com.nexomc.libs.actions.placeholders.PlaceholderProvider;
import org.bukkit.entity.Player;

public final class PlaceholderAPIProvider implements PlaceholderProvider<Player> {
    @Override public Class<Player> getType() { return Player.class; }

    @Override public String replace(Player player, String input) { return input; }
}
