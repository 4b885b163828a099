// Stand-in for the server's EntityPlayer (Mojang: ServerPlayer): a player on the server, with its connection c, game mode e and client settings B().
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection c;
    public final PlayerInteractManager e = new PlayerInteractManager();
    private final ClientInformation clientInformation;

    public EntityPlayer(MinecraftServer server, WorldServer level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.clientInformation = clientInformation;
    }

    public ClientInformation B() { return clientInformation; }

    public void setBukkitEntity(CraftPlayer player) { this.bukkitEntity = player; }

    @Override public CraftPlayer getBukkitEntity() { return (CraftPlayer) bukkitEntity; }
}
