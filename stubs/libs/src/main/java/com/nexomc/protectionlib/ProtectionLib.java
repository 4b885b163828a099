// Stand-in for ProtectionLib: asks the protection plug-ins on the server (here WorldGuard, when enabled) whether a player may build, break or interact.
package com.nexomc.protectionlib;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class ProtectionLib {
    private ProtectionLib() {}

    public static boolean canBuild(Player player, Location location) { return worldGuardAllows(player, location, Flags.BLOCK_PLACE); }

    public static boolean canBreak(Player player, Location location) { return worldGuardAllows(player, location, Flags.BLOCK_BREAK); }

    public static boolean canInteract(Player player, Location location) { return worldGuardAllows(player, location, Flags.INTERACT); }

    /**
     * Only WorldGuard is asked here, unlike ProtectionLib, which also consults the other
     * protection plug-ins it supports before allowing the action.
     */
    private static boolean worldGuardAllows(Player player, Location location, StateFlag flag) {
        if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) return true;
        LocalPlayer localPlayer = new LocalPlayer(player);
        var platform = WorldGuard.getInstance().getPlatform();
        if (platform.getSessionManager().hasBypass(localPlayer, BukkitAdapter.adapt(location.getWorld()))) return true;
        return platform.getRegionContainer().createQuery().testBuild(BukkitAdapter.adapt(location), localPlayer, flag);
    }
}
