// Stand-in for Bukkit's ItemDisplay entity.
package org.bukkit.entity;

public interface ItemDisplay extends Display {
    /** How the item is shown, in the order of the game's display context ids. */
    enum ItemDisplayTransform { NONE, THIRDPERSON_LEFTHAND, THIRDPERSON_RIGHTHAND, FIRSTPERSON_LEFTHAND, FIRSTPERSON_RIGHTHAND, HEAD, GUI, GROUND, FIXED }
}
