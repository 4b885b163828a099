// Stand-in for WorldGuard's ApplicableRegionSet: the regions at one position.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.Set;

public record ApplicableRegionSet(Set<ProtectedRegion> getRegions) {}
