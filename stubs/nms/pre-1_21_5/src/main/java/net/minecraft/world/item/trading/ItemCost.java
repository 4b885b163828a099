// Stand-in for the server's ItemCost before 1.21.5 (a DataComponentPredicate): what a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Holder<Item> item, int count, DataComponentPredicate components, ItemStack itemStack) {}
