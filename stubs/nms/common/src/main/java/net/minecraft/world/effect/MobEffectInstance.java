// Stand-in for the server's MobEffectInstance: an effect applied to an entity.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration) {}
