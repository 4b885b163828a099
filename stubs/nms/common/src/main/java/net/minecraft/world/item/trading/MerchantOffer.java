// Stand-in for the server's MerchantOffer: one trade.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import org.bukkit.craftbukkit.inventory.CraftMerchantRecipe;

public class MerchantOffer {
    public final ItemCost baseCostA;
    public final Optional<ItemCost> costB;
    public final ItemStack result;
    public int uses;
    public int maxUses;
    public int xp;
    public float priceMultiplier;
    public int demand;
    public boolean ignoreDiscounts;
    public int specialPriceDiff;
    private final CraftMerchantRecipe bukkit;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand, boolean ignoreDiscounts, CraftMerchantRecipe bukkit) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
        this.ignoreDiscounts = ignoreDiscounts;
        this.bukkit = bukkit;
    }

    public void resetSpecialPriceDiff() { specialPriceDiff = 0; }

    public void addToSpecialPriceDiff(int diff) { specialPriceDiff += diff; }

    /**
     * Returns whatever recipe the constructor was given, which may be null; the server's
     * MerchantOffer instead creates its CraftMerchantRecipe on the first call.
     */
    public CraftMerchantRecipe asBukkit() { return bukkit; }
}
