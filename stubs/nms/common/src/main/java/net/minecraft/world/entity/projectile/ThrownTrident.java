// Stand-in for the server's ThrownTrident: a trident in flight.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends Entity {
    public boolean inGround;
    private ItemStack pickupItem = ItemStack.EMPTY;

    public ThrownTrident(Level level) { super(EntityType.TRIDENT, level); }

    /**
     * Returns the field itself; the server's returns a copy.
     */
    public ItemStack getPickupItem() { return pickupItem; }

    public void setPickupItem(ItemStack pickupItem) { this.pickupItem = pickupItem; }
}
