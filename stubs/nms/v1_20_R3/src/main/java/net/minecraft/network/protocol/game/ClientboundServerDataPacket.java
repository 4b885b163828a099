// Stand-in for the server's ClientboundServerDataPacket: the server's MOTD a(), icon d() and whether it enforces secure chat e().
package net.minecraft.network.protocol.game;

import java.util.Optional;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public record ClientboundServerDataPacket(IChatBaseComponent a, Optional<byte[]> d, boolean e) implements Packet<PacketListenerPlayOut> {}
