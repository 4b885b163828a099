// Stand-in for the server's ProtocolInfo: a bound protocol and the codec of its packets.
package net.minecraft.network;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public interface ProtocolInfo<T extends PacketListener> {
    StreamCodec<FriendlyByteBuf, Packet<? super T>> codec();
}
