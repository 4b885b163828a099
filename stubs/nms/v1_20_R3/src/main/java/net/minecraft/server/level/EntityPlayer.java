// Stand-in for the server's EntityPlayer (Mojang: ServerPlayer): a player on the server, with its connection c, game mode e and Bukkit view.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection c;
    public final PlayerInteractManager e = new PlayerInteractManager();
    public final CraftPlayer bukkitEntity;

    public EntityPlayer(WorldServer level, CraftPlayer bukkitEntity) {
        super(level);
        this.bukkitEntity = bukkitEntity;
    }
}
