// Stand-in for the server's WorldServer (Mojang: ServerLevel): a world on the server; b() adds an entity.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

public class WorldServer extends World {
    public WorldServer(org.bukkit.World world) { super(world); }

    public boolean b(Entity entity) {
        add(entity);
        return true;
    }
}
