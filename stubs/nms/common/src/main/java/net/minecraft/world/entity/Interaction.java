// Stand-in for the server's Interaction entity: an invisible box that can be clicked and ridden.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    private float width = 1, height = 1;

    public Interaction(EntityType<?> type, Level level) { super(type, level); }

    public void setWidth(float width) { this.width = width; }

    public void setHeight(float height) { this.height = height; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override protected org.bukkit.entity.Entity createBukkitEntity() { return new org.bukkit.craftbukkit.entity.CraftInteraction(this); }
}
