// Stand-in for WorldGuard's FlagRegistry: the custom flags by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();

    /**
     * This stub never locks, whereas WorldGuard throws IllegalStateException for registrations
     * after loading.
     */
    public void register(Flag<?> flag) {
        if (flags.putIfAbsent(flag.getName().toLowerCase(), flag) != null) throw new FlagConflictException("A flag already exists by the name " + flag.getName());
    }

    public Flag<?> get(String name) { return flags.get(name.toLowerCase()); }
}
