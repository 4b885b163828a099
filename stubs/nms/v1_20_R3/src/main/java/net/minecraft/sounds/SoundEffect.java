// Stand-in for the server's SoundEffect (Mojang: SoundEvent): a sound id a() with an optional fixed range.
package net.minecraft.sounds;

import net.minecraft.resources.MinecraftKey;

public record SoundEffect(MinecraftKey a, Float range) {
    public static SoundEffect a(MinecraftKey id, float range) { return new SoundEffect(id, range); }

    /** How far it is heard at the given volume. */
    public float a(float volume) { return range != null ? range : volume > 1 ? 16 * volume : 16; }
}
