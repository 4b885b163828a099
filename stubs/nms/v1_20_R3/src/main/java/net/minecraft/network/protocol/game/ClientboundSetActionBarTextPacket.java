// Stand-in for the server's ClientboundSetActionBarTextPacket: the action bar's text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(IChatBaseComponent a) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "action bar: " + a; }
}
