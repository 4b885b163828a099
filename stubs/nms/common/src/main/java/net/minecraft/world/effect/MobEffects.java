// Stand-in for the server's MobEffects: the effects the plug-in names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> INVISIBILITY = Holder.direct(new MobEffect("invisibility"));

    private MobEffects() {}
}
