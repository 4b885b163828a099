/*
 * Rebuilds a merchant trade list for one player so that every cost and result item passes through
 * the given ItemTransformer. The public transform maps each offer into a new MerchantOffers. Each
 * offer gets its first cost, optional second cost and a copied result transformed, and keeps its
 * uses, limits, xp, price multiplier and demand.
 */
package com.nexomc.nexo.nms.v1_21_R1.packets

import com.nexomc.nexo.nms.AbstractTransformer
import net.minecraft.core.component.DataComponentPredicate
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import org.bukkit.entity.Player
import java.util.Optional

class MerchantTransformer(player: Player, private val itemTransformer: ItemTransformer) : AbstractTransformer<MerchantOffers>(player) {
    override fun transform(input: MerchantOffers): MerchantOffers {
        return MerchantOffers().apply { addAll(input.map { transform(it) }) }
    }

    private fun transform(original: MerchantOffer): MerchantOffer {
        val costA: ItemCost = transform(original.baseCostA)
        val costB: Optional<ItemCost> = original.costB.map(this::transform)
        // The transformer gets a copy, so the original offer's result stack is left as it was.
        val result: ItemStack = itemTransformer.transform(original.result.copy())
        // The constructor takes no special price diff, so it is reset to zero and then set to the
        // original's value.
        val offer = MerchantOffer(
            costA,
            costB,
            result,
            original.uses,
            original.maxUses,
            original.xp,
            original.priceMultiplier,
            original.demand,
            original.ignoreDiscounts,
            original.asBukkit()
        )
            .apply { resetSpecialPriceDiff() }
            .apply { addToSpecialPriceDiff(original.specialPriceDiff) }
        return offer
    }

    private fun transform(original: ItemCost): ItemCost {
        // The item type and count stay the same, while the component predicate and a copy of the
        // cost's item stack are transformed.
        val components: DataComponentPredicate = itemTransformer.transform(original.components())
        return ItemCost(original.item(), original.count(), components, itemTransformer.transform(original.itemStack().copy()))
    }
}
