// Stand-in for the server's PacketPlayOutScoreboardScore: a score: owner a(), objective d(), value e(), display f() (nullable), number format g() (nullable).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutScoreboardScore(String a, String d, int e, IChatBaseComponent f, NumberFormat g) implements Packet<PacketListenerPlayOut> {}
