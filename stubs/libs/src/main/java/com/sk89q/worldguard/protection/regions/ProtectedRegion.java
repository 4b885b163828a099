// Stand-in for WorldGuard's ProtectedRegion: a named area with members and flag values.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.StateFlag;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ProtectedRegion {
    private final String id;
    private final DefaultDomain members = new DefaultDomain();
    private final Map<StateFlag, StateFlag.State> flags = new ConcurrentHashMap<>();

    /**
     * Keeps the id as given; WorldGuard checks that it is valid and stores it lowercased.
     */
    protected ProtectedRegion(String id) { this.id = id; }

    public String getId() { return id; }

    public DefaultDomain getMembers() { return members; }

    public StateFlag.State getFlag(StateFlag flag) { return flags.get(flag); }

    public void setFlag(StateFlag flag, StateFlag.State value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }

    public abstract boolean contains(BlockVector3 position);
}
