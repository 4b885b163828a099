// Stand-in for the server's ClientboundPlayerInfoRemovePacket: removes tab list entries.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements ClientboundPacket {}
