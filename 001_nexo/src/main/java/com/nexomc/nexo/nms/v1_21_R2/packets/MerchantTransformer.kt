/*
 * Rebuilds a player's trade offer list, passing each offer's result, first cost and optional
 * second cost through the item transformer. Result and cost stacks are copied before transforming,
 * and uses, limits, xp, pricing and demand carry over unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R2.packets

import com.nexomc.nexo.nms.AbstractTransformer
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import org.bukkit.entity.Player

class MerchantTransformer(
    player: Player,
    private val itemTransformer: ItemTransformer,
) : AbstractTransformer<MerchantOffers>(
    player
) {
    override fun transform(input: MerchantOffers) =
        MerchantOffers().apply { addAll(input.map { transform(it) }) }

    private fun transform(offer: MerchantOffer): MerchantOffer {
        val cost = transform(offer.baseCostA)
        // An offer with no second cost keeps an empty optional.
        val costB = offer.costB.map { transform(it) }
        val result = itemTransformer.transform(offer.result.copy())
        return MerchantOffer(
            cost,
            costB,
            result,
            offer.uses,
            offer.maxUses,
            offer.xp,
            offer.priceMultiplier,
            offer.demand,
            offer.ignoreDiscounts,
            offer.asBukkit()
        ).apply {
            // Clearing and then adding the source's special price difference gives the rebuilt
            // offer the same value as the source.
            resetSpecialPriceDiff()
            addToSpecialPriceDiff(offer.specialPriceDiff)
        }
    }

    private fun transform(cost: ItemCost): ItemCost {
        val components = itemTransformer.transform(cost.components())
        val stack = itemTransformer.transform(cost.itemStack().copy())
        return ItemCost(
            cost.item(),
            cost.count(),
            components,
            stack
        )
    }
}
