// Stand-in for CraftBukkit's CraftTrident: the Bukkit view of a thrown trident.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.projectile.ThrownTrident;

public abstract class CraftTrident {
    public abstract ThrownTrident getHandle();
}
