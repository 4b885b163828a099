// Stand-in for the server's Packet: a message with its write (a(buf)) and handle (a(listener)) steps; the host writes none to bytes.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void a(PacketDataSerializer buf) {}

    default void a(T listener) {}
}
