// Stand-in for the server's MobEffects: the status effects the plug-in checks (n: invisibility).
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffectList n = new MobEffectList();
}
