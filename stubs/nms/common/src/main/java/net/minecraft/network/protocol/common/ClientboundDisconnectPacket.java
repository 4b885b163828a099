// Stand-in for the server's ClientboundDisconnectPacket: disconnects with a reason.
package net.minecraft.network.protocol.common;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPacket;

public record ClientboundDisconnectPacket(Component reason) implements ClientboundPacket {}
