// Stand-in for the server's Connection: the handler at the end of a player's Netty pipeline; what the server sends goes out through it.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class Connection extends ChannelDuplexHandler {
    public final Channel channel;
    private final ServerPlayer player;

    public Connection(Channel channel, ServerPlayer player) {
        this.channel = channel;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public PacketListener getPacketListener() { return null; }

    public void send(Packet<?> packet) { channel.writeAndFlush(packet); }
}
