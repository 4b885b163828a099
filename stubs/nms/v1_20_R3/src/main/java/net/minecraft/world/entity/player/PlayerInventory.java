// Stand-in for the server's PlayerInventory (Mojang: Inventory): a player's slots.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class PlayerInventory {
    private final NonNullList<ItemStack> items = NonNullList.a();

    public List<ItemStack> getContents() { return items; }
}
