// Stand-in for WorldGuard's RegionQuery: flag states at a location, from the regions there.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import java.util.Set;

public final class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) { this.container = container; }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return container.get(location.getExtent()).getApplicableRegions(location.toBlockPoint());
    }

    /**
     * DENY wins over ALLOW across the regions and flags; a flag no region sets falls back, for the build
     * flags, to membership: ALLOW for a member of every region there, DENY otherwise; null outside regions.
     */
    public StateFlag.State queryState(Location location, LocalPlayer player, StateFlag... flags) {
        Set<ProtectedRegion> regions = getApplicableRegions(location).getRegions();
        StateFlag.State result = null;
        for (StateFlag flag : flags) {
            StateFlag.State state = null;
            for (ProtectedRegion region : regions) state = combine(state, region.getFlag(flag));
            if (state == null && flag.buildFlag() && !regions.isEmpty())
                state = regions.stream().allMatch(r -> player != null && r.getMembers().contains(player.getUniqueId())) ? StateFlag.State.ALLOW : StateFlag.State.DENY;
            result = combine(result, state);
        }
        return result;
    }

    /** Whether the player may build here: BUILD and the given flags, none of them denied. */
    public boolean testBuild(Location location, LocalPlayer player, StateFlag... flags) {
        StateFlag[] all = new StateFlag[flags.length + 1];
        all[0] = Flags.BUILD;
        System.arraycopy(flags, 0, all, 1, flags.length);
        return queryState(location, player, all) != StateFlag.State.DENY;
    }

    private static StateFlag.State combine(StateFlag.State a, StateFlag.State b) {
        if (a == StateFlag.State.DENY || b == StateFlag.State.DENY) return StateFlag.State.DENY;
        return a != null ? a : b;
    }
}
