// Stand-in for the server's ClientboundSetEntityDataPacket: changed entity data values.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * handle does nothing here; the server's calls handleSetEntityData.
 */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) implements ClientboundPacket {
    @Override public PacketType<ClientboundSetEntityDataPacket> type() { return GamePacketTypes.CLIENTBOUND_SET_ENTITY_DATA; }
}
