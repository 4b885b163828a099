// Stand-in for the server's PacketPlayOutNamedSoundEffect: a sound a() in category d() at e(), f(), g() with volume h(), pitch i() and seed j().
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundCategory;
import net.minecraft.sounds.SoundEffect;

public record PacketPlayOutNamedSoundEffect(Holder<SoundEffect> a, SoundCategory d, double e, double f, double g, float h, float i, long j) implements Packet<PacketListenerPlayOut> {}
