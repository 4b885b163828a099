// Stand-in for WorldGuard's DefaultDomain: the players of a region.
package com.sk89q.worldguard.domains;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultDomain {
    private final Set<UUID> players = ConcurrentHashMap.newKeySet();

    public void addPlayer(UUID player) { players.add(player); }

    public boolean contains(UUID player) { return players.contains(player); }
}
