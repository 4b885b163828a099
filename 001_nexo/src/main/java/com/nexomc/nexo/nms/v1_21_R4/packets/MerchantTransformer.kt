/*
 * Rebuilds a player's merchant trade list so that each offer's costs and result go through the
 * given ItemTransformer, while uses, limits, xp, pricing, demand and discount flags are copied
 * unchanged.
 */
package com.nexomc.nexo.nms.v1_21_R4.packets

import com.nexomc.nexo.nms.AbstractTransformer
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import org.bukkit.entity.Player

class MerchantTransformer(player: Player, private val itemTransformer: ItemTransformer) :
    AbstractTransformer<MerchantOffers>(player) {

    override fun transform(input: MerchantOffers): MerchantOffers {
        val merchantOffers = MerchantOffers()
        // Offers are mapped in order into a new list, so trade indices stay aligned with the
        // input.
        merchantOffers.addAll(input.map { transform(it) })
        return merchantOffers
    }

    private fun transform(offer: MerchantOffer): MerchantOffer {
        // An absent second cost stays absent because the optional is mapped.
        return MerchantOffer(
            transform(offer.baseCostA),
            offer.costB.map { transform(it) },
            itemTransformer.transform(offer.result.copy()),
            offer.uses,
            offer.maxUses,
            offer.xp,
            offer.priceMultiplier,
            offer.demand,
            offer.ignoreDiscounts,
            offer.asBukkit()
        ).apply {
            // The constructor takes no special price difference, so resetting and then adding the
            // source value copies it over exactly.
            resetSpecialPriceDiff()
            addToSpecialPriceDiff(offer.specialPriceDiff)
        }
    }

    private fun transform(cost: ItemCost): ItemCost {
        // The components and a copy of the stack are transformed, so the input cost's own stack is
        // not handed to the transformer.
        return ItemCost(
            cost.item(),
            cost.count(),
            itemTransformer.transform(cost.components()),
            itemTransformer.transform(cost.itemStack().copy())
        )
    }
}
