// Stand-in helper for the game packets the server sends: each reports its type by its class name.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;

public interface ClientboundPacket extends Packet<ClientGamePacketListener> {
    @Override default PacketType<? extends Packet<ClientGamePacketListener>> type() { return new PacketType<>(getClass().getSimpleName()); }

    @Override default void handle(ClientGamePacketListener handler) {}
}
