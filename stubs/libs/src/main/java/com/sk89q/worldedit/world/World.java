// Stand-in for WorldEdit's World: a Bukkit world as WorldEdit sees it.
package com.sk89q.worldedit.world;

public record World(org.bukkit.World bukkitWorld) {
    public String getName() { return bukkitWorld.getName(); }
}
