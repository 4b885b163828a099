// Stand-in for CraftBukkit's CraftWorld: the host's world with the server's level behind it.
package org.bukkit.craftbukkit.v1_20_R3;

import net.minecraft.server.level.WorldServer;
import paper.host.HostWorld;

public class CraftWorld extends HostWorld {
    private final WorldServer handle = new WorldServer(this);

    public CraftWorld(String name) { super(name); }

    public WorldServer getHandle() { return handle; }
}
