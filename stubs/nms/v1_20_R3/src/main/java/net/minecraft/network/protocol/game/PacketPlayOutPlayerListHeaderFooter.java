// Stand-in for the server's PacketPlayOutPlayerListHeaderFooter (Mojang: ClientboundTabListPacket): the tab list's header a and footer b.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutPlayerListHeaderFooter implements Packet<PacketListenerPlayOut> {
    public final IChatBaseComponent a;
    public final IChatBaseComponent b;

    public PacketPlayOutPlayerListHeaderFooter(IChatBaseComponent header, IChatBaseComponent footer) {
        this.a = header;
        this.b = footer;
    }

    @Override public String toString() { return "tab list: " + a + " / " + b; }
}
