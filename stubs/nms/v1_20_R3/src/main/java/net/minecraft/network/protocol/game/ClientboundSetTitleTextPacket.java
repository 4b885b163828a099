// Stand-in for the server's ClientboundSetTitleTextPacket: a title's text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(IChatBaseComponent a) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "title: " + a; }
}
