// Stand-in for CraftBukkit's CraftTrident: the Bukkit view of a thrown trident.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.projectile.ThrownTrident;
import org.bukkit.entity.Trident;

public class CraftTrident extends CraftEntity implements Trident {
    public CraftTrident(ThrownTrident trident) { super(trident); }

    @Override public ThrownTrident getHandle() { return (ThrownTrident) super.getHandle(); }
}
