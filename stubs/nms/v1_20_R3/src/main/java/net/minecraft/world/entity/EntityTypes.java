// Stand-in for the server's EntityTypes (Mojang: EntityType): the entity types the plug-in spawns (ac: interaction).
package net.minecraft.world.entity;

public final class EntityTypes<T> {
    public static final EntityTypes<Entity> ac = new EntityTypes<>();
}
