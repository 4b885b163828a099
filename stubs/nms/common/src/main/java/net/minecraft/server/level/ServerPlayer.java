// Stand-in for the server's ServerPlayer: a player on the server, with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import org.bukkit.craftbukkit.entity.CraftPlayer;

public class ServerPlayer extends Player {
    private final ClientInformation clientInformation;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final MinecraftServer server;

    private CraftPlayer bukkitPlayer;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, gameProfile);
        this.clientInformation = clientInformation;
        this.server = server;
    }

    public ClientInformation clientInformation() { return clientInformation; }

    public void setBukkitEntity(CraftPlayer player) { this.bukkitPlayer = player; }

    /**
     * Stays null until setBukkitEntity is called, while CraftBukkit builds the player's view on
     * first use.
     */
    @Override public CraftPlayer getBukkitEntity() { return bukkitPlayer; }
}
