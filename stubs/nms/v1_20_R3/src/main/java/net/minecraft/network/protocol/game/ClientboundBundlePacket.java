// Stand-in for the server's ClientboundBundlePacket: packets the client applies together, in order.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundBundlePacket(Iterable<Packet<? super PacketListenerPlayOut>> a) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "bundle " + a; }
}
