// Stand-in for the server's SoundCategory (Mojang: SoundSource): the volume slider a sound belongs to.
package net.minecraft.sounds;

public enum SoundCategory { a, b }
