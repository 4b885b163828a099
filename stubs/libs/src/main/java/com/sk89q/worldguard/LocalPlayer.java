// Stand-in for WorldGuard's LocalPlayer: a Bukkit player as WorldGuard sees it.
package com.sk89q.worldguard;

import java.util.UUID;
import org.bukkit.entity.Player;

public class LocalPlayer {
    private final Player player;

    public LocalPlayer(Player player) { this.player = player; }

    public UUID getUniqueId() { return player.getUniqueId(); }

    public boolean hasPermission(String permission) { return player.hasPermission(permission); }
}
