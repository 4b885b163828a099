// Stand-in for the server's MobEffect (Mojang: MobEffectInstance): a status effect an entity has.
package net.minecraft.world.effect;

public record MobEffect(MobEffectList effect) {}
