// Stand-in for the server's MobEffectList (Mojang: MobEffect): a kind of status effect.
package net.minecraft.world.effect;

public class MobEffectList {}
