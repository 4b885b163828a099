// Stand-in for Bukkit's EntityType: the kinds of entity, as values of the ENTITY_TYPE registry.
package org.bukkit.entity;

public enum EntityType {
}
