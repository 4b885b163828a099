// Stand-in for the server's EntityPlayer (Mojang: ServerPlayer): a player on the server, with its connection (c) and its Bukkit view.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public class EntityPlayer extends Entity {
    public PlayerConnection c;
    public final CraftPlayer bukkitEntity;

    public EntityPlayer(CraftPlayer bukkitEntity) { this.bukkitEntity = bukkitEntity; }
}
