// Stand-in for WorldGuard's Cause: what led to an action, first player included.
package com.sk89q.worldguard.bukkit.cause;

import java.util.List;
import org.bukkit.entity.Player;

public final class Cause {
    private final List<Object> causes;

    private Cause(List<Object> causes) { this.causes = causes; }

    public static Cause create(Object... causes) { return new Cause(List.of(causes)); }

    public Player getFirstPlayer() {
        return causes.stream().filter(Player.class::isInstance).map(Player.class::cast).findFirst().orElse(null);
    }
}
