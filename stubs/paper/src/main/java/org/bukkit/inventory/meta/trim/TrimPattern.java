// Stand-in for Bukkit's TrimPattern: an armor trim pattern of the server's registry.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

public interface TrimPattern extends Keyed {}
