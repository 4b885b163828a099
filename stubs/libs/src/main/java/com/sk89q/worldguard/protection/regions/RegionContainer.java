// Stand-in for WorldGuard's RegionContainer: the region managers per world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegionContainer {
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    /**
     * Never null here; WorldGuard's gives null when regions aren't loaded.
     */
    public RegionManager get(World world) { return managers.computeIfAbsent(world.getName(), name -> new RegionManager()); }

    public RegionQuery createQuery() { return new RegionQuery(this); }
}
