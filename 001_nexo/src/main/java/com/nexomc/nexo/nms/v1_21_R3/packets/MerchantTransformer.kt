/*
 * Rebuilds a player's villager trade offers so that every cost and result item goes through the
 * given ItemTransformer. The public transform fills a new MerchantOffers. The private overloads
 * rebuild each offer and cost and keep uses, limits, xp, price multiplier, demand and the discount
 * flag.
 */
package com.nexomc.nexo.nms.v1_21_R3.packets

import com.nexomc.nexo.nms.AbstractTransformer
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import org.bukkit.entity.Player

class MerchantTransformer(player: Player, private val itemTransformer: ItemTransformer): AbstractTransformer<MerchantOffers>(player) {

    override fun transform(input: MerchantOffers) = MerchantOffers().apply {
        addAll(input.map { transform(it) })
    }

    private fun transform(original: MerchantOffer): MerchantOffer {
        val cost = transform(original.baseCostA)
        // The second cost may be absent, and map converts it only when it is present.
        val costB = original.costB.map { transform(it) }
        val result = original.result

        return MerchantOffer(
            cost,
            costB,
            itemTransformer.transform(result.copy()),
            original.uses,
            original.maxUses,
            original.xp,
            original.priceMultiplier,
            original.demand,
            original.ignoreDiscounts,
            original.asBukkit()
        ).apply {
            // Carry over the special price adjustment from the original offer
            resetSpecialPriceDiff()
            addToSpecialPriceDiff(original.specialPriceDiff)
        }
    }

    /**
     * Item and count stay the same, while both the component data and the sample stack go through
     * the transformer.
     */
    private fun transform(cost: ItemCost) = ItemCost(
        cost.item(),
        cost.count(),
        itemTransformer.transform(cost.components()),
        itemTransformer.transform(cost.itemStack().copy())
    )

}
