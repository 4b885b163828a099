// Stand-in for Bukkit's LivingEntity.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity, org.bukkit.attribute.Attributable {
    Location getEyeLocation();
}
