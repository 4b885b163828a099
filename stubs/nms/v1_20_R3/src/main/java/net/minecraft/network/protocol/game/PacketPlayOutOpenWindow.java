// Stand-in for the server's PacketPlayOutOpenWindow: opens a container: id a(), menu type d(), title e().
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.Containers;

public record PacketPlayOutOpenWindow(int a, Containers<?> d, IChatBaseComponent e) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return "open window: " + e; }
}
