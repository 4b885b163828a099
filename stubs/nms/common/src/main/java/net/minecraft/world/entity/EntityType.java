// Stand-in for the server's EntityType: the kinds of entity the plug-in names.
package net.minecraft.world.entity;

/**
 * Keeps only an id, unlike the server's type, which also holds dimensions and a factory.
 */
public record EntityType<T extends Entity>(String id) {
    public static final EntityType<Interaction> INTERACTION = new EntityType<>("interaction");
    public static final EntityType<Entity> SHULKER = new EntityType<>("shulker");
    public static final EntityType<Entity> HAPPY_GHAST = new EntityType<>("happy_ghast");
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>("item_display");
    public static final EntityType<Entity> PLAYER = new EntityType<>("player");
    public static final EntityType<Entity> TRIDENT = new EntityType<>("trident");
}
