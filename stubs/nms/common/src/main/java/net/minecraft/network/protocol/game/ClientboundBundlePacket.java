// Stand-in for the server's ClientboundBundlePacket: packets the client handles together.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;

public record ClientboundBundlePacket(Iterable<Packet<? super ClientGamePacketListener>> subPackets) implements ClientboundPacket {
    @Override public PacketType<ClientboundBundlePacket> type() { return GamePacketTypes.CLIENTBOUND_BUNDLE; }
}
