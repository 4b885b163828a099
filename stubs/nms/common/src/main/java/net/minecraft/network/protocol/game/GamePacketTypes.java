// Stand-in for the server's GamePacketTypes: the game packet types the plug-in names.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketType;

public final class GamePacketTypes {
    public static final PacketType<ClientboundBundlePacket> CLIENTBOUND_BUNDLE = new PacketType<>("bundle");
    public static final PacketType<ClientboundSetEntityDataPacket> CLIENTBOUND_SET_ENTITY_DATA = new PacketType<>("set_entity_data");

    private GamePacketTypes() {}
}
