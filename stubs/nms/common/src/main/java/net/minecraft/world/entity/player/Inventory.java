// Stand-in for the server's player Inventory.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Starts empty, unlike the server's fixed-size slot list.
     */
    private final NonNullList<ItemStack> contents = NonNullList.create();

    public List<ItemStack> getContents() { return contents; }
}
