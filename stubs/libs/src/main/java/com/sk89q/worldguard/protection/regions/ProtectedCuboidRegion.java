// Stand-in for WorldGuard's ProtectedCuboidRegion: a region between two corners, both included.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * Corners are kept unsorted, unlike WorldGuard, so swapped corners contain nothing here.
     */
    public ProtectedCuboidRegion(String id, BlockVector3 min, BlockVector3 max) {
        super(id);
        this.min = min;
        this.max = max;
    }

    @Override public boolean contains(BlockVector3 p) {
        return p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y() && p.y() <= max.y() && p.z() >= min.z() && p.z() <= max.z();
    }
}
