// Stand-in for the server's ClientboundDisconnectPacket: the reason a() the player is disconnected.
package net.minecraft.network.protocol.common;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;

public record ClientboundDisconnectPacket(IChatBaseComponent a) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "disconnect: " + a; }
}
