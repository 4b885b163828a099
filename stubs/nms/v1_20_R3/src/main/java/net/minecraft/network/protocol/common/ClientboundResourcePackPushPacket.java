// Stand-in for the server's ClientboundResourcePackPushPacket: a resource pack to load: id a(), url d(), hash e(), required f(), prompt g() (nullable).
package net.minecraft.network.protocol.common;

import java.util.UUID;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;

public record ClientboundResourcePackPushPacket(UUID a, String d, String e, boolean f, IChatBaseComponent g) implements Packet<PacketListenerPlayOut> {}
