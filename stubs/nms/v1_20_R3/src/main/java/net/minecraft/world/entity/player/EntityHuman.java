// Stand-in for the server's EntityHuman (Mojang: Player): a player entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

public class EntityHuman extends Entity {
    public EntityHuman(World level) { super(level); }
}
