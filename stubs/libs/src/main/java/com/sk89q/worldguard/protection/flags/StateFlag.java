// Stand-in for WorldGuard's StateFlag: a region setting that allows or denies.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    private final boolean buildFlag;

    public StateFlag(String name, boolean def) { this(name, def, false); }

    StateFlag(String name, boolean def, boolean buildFlag) {
        super(name);
        this.buildFlag = buildFlag;
    }

    /** Whether an unset value falls back to region membership. */
    public boolean buildFlag() { return buildFlag; }

    public enum State { ALLOW, DENY }
}
