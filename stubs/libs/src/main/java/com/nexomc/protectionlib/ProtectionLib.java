// Stand-in for ProtectionLib: asks the protection plug-ins on the server; the host has none, so everything is allowed.
package com.nexomc.protectionlib;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class ProtectionLib {
    private ProtectionLib() {}

    public static boolean canBuild(Player player, Location location) { return true; }

    public static boolean canBreak(Player player, Location location) { return true; }

    public static boolean canInteract(Player player, Location location) { return true; }
}
