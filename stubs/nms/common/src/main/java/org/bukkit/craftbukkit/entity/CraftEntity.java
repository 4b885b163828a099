// Stand-in for CraftBukkit's CraftEntity: the Bukkit view of a server entity that is not a player.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.Entity;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import paper.host.HostEntity;

public class CraftEntity extends HostEntity {
    private final Entity entity;

    public CraftEntity(Entity entity) {
        super(entity.getUUID(), new Location(entity.level() == null ? null : entity.level().getWorld(), entity.getX(), entity.getY(), entity.getZ()), 0.1, 0.1);
        this.entity = entity;
    }

    public Entity getHandle() { return entity; }
}
