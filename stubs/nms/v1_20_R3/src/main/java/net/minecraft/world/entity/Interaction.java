// Stand-in for the server's Interaction entity: an invisible box players can click; a(width), b(height).
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

public class Interaction extends Entity {
    private float width, height;

    public Interaction(EntityTypes<?> type, World level) { super(type, level); }

    public void a(float width) { this.width = width; }

    public void b(float height) { this.height = height; }
}
