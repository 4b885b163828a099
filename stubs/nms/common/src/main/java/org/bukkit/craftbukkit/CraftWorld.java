// Stand-in for CraftBukkit's CraftWorld: the host's world with the server's level behind it.
package org.bukkit.craftbukkit;

import net.minecraft.server.level.ServerLevel;
import paper.host.HostWorld;

public class CraftWorld extends HostWorld {
    private final ServerLevel handle = new ServerLevel(this);

    public CraftWorld(String name) { super(name); }

    public ServerLevel getHandle() { return handle; }
}
