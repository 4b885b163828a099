// Stand-in for the server's PacketPlayOutEntityMetadata: an entity's changed data: entity id a(), values d().
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public record PacketPlayOutEntityMetadata(int a, List<DataWatcher.b<?>> d) implements Packet<PacketListenerPlayOut> {}
