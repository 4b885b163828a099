// Stand-in for WorldGuard's Flags: the built-in flags the plug-in and ProtectionLib ask about.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag BUILD = new StateFlag("build", true, true);
    public static final StateFlag INTERACT = new StateFlag("interact", false, true);
    public static final StateFlag BLOCK_BREAK = new StateFlag("block-break", false, true);
    public static final StateFlag BLOCK_PLACE = new StateFlag("block-place", false, true);
    public static final StateFlag RIDE = new StateFlag("ride", false, true);

    private Flags() {}
}
