// Stand-in for CraftBukkit's CraftEntity: the Bukkit view of a server entity that is not a player.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import net.minecraft.world.entity.Entity;
import org.bukkit.Location;
import paper.host.HostEntity;

public class CraftEntity extends HostEntity {
    private final Entity entity;

    public CraftEntity(Entity entity) {
        super(entity.cw(), new Location(entity.dL() == null ? null : entity.dL().getWorld(), entity.dr(), entity.dt(), entity.dx()), 0.1, 0.1);
        this.entity = entity;
    }

    public Entity getHandle() { return entity; }
}
