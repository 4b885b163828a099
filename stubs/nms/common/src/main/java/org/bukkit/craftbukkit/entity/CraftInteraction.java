// Stand-in for CraftBukkit's CraftInteraction: the Bukkit view of an interaction entity.
package org.bukkit.craftbukkit.entity;

import org.bukkit.entity.Interaction;

public class CraftInteraction extends CraftEntity implements Interaction {
    public CraftInteraction(net.minecraft.world.entity.Interaction interaction) { super(interaction); }
}
