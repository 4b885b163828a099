/*
 * Rebuilds a villager trade list so that each cost and result item passes through the given
 * ItemTransformer, while the source offers are left in place. The list overload maps every offer
 * through the offer overload into a new MerchantOffers. The offer overload sends both costs
 * through the ItemCost overload and the result stack to the item transformer.
 */
package com.nexomc.nexo.nms.v1_21_R6.packets.transformers

import com.nexomc.nexo.nms.Transformer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers

class MerchantTransformer(private val itemTransformer: ItemTransformer) : Transformer<MerchantOffers> {

    override fun transform(input: MerchantOffers): MerchantOffers {
        val output = MerchantOffers()
        output.addAll(input.map { transform(it) })
        return output
    }

    /**
     * Uses, max uses, xp, price multiplier, demand and the discount flag are copied unchanged, so
     * only the item fields differ from the source offer.
     */
    private fun transform(offer: MerchantOffer): MerchantOffer {
        val costA = transform(offer.baseCostA)
        val costB = offer.costB.map { transform(it) }
        val result = itemTransformer.transform(offer.result.copy())
        val transformedOffer = MerchantOffer(
            costA,
            costB,
            result,
            offer.uses,
            offer.maxUses,
            offer.xp,
            offer.priceMultiplier,
            offer.demand,
            offer.ignoreDiscounts,
            offer.asBukkit()
        )
        // The special price difference is cleared and then set to the source value, so an original
        // difference of -3 becomes exactly -3.
        transformedOffer.resetSpecialPriceDiff()
        transformedOffer.addToSpecialPriceDiff(offer.specialPriceDiff)
        return transformedOffer
    }

    /**
     * Keeps the item type and count, and transforms both the component predicate and a copy of the
     * example stack.
     */
    private fun transform(itemCost: ItemCost): ItemCost {
        val predicate = itemCost.components()

        val components = itemTransformer.transform(predicate)
        val itemStack: ItemStack = itemCost.itemStack().copy()
        val stack = itemTransformer.transform(itemStack)
        return ItemCost(itemCost.item(), itemCost.count(), components, stack)
    }
}
