// Stand-in for the server's ClientboundSetSubtitleTextPacket: a subtitle's text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(IChatBaseComponent a) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "subtitle: " + a; }
}
