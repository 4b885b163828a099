// Stand-in for the server's ClientboundPlayerInfoRemovePacket: players a() taken off the tab list.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> a) implements Packet<PacketListenerPlayOut> {}
