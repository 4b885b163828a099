// Stand-in for the server's EntityTypes (Mojang: EntityType): the entity types the plug-in uses (ac: interaction, ae: item display, bv: player).
package net.minecraft.world.entity;

public final class EntityTypes<T> {
    public static final EntityTypes<Interaction> ac = new EntityTypes<>();
    public static final EntityTypes<Entity> ae = new EntityTypes<>();
    public static final EntityTypes<net.minecraft.world.entity.player.EntityHuman> bv = new EntityTypes<>();
}
