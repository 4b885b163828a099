// Stand-in for the server's NetworkManager (Mojang: Connection): the handler at the end of a player's Netty pipeline; what the server sends goes out through it.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;

public class NetworkManager extends ChannelDuplexHandler {
    public final Channel n;
    public final EntityPlayer player;

    public NetworkManager(Channel channel, EntityPlayer player) {
        this.n = channel;
        this.player = player;
    }

    public void a(Packet<?> packet) { n.writeAndFlush(packet); }
}
