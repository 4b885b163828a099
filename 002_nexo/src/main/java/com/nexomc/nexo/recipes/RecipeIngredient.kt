/*
 * Describes one recipe ingredient: which items match, how many are needed, how much durability a
 * use costs and what is left afterwards. test checks the match, the durability headroom and the
 * stack size; testIgnoringAmount skips the size check, and matches also skips durability. consume
 * then turns the slot's stack into a Consumed pair, either by damaging a tool or by shrinking the
 * stack.
 */
package com.nexomc.nexo.recipes

import io.papermc.paper.datacomponent.DataComponentType
import io.papermc.paper.datacomponent.DataComponentTypes
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.RecipeChoice

class RecipeIngredient(
    val choice: RecipeChoice,
    val amount: Int = 1,
    val damage: Int = 0,
    val replacement: ItemStack? = null,
    val preserved: List<DataComponentType> = emptyList(),
    private val matcher: (ItemStack) -> Boolean = choice::test,
    val registrableChoice: RecipeChoice = choice,
) {

    /**
     * True whenever consumption differs from taking one item, e.g. amount 2, damage 1 or any
     * replacement.
     */
    val isCustomConsumption: Boolean
        get() = amount > 1 || damage > 0 || replacement != null

    fun test(item: ItemStack?): Boolean {
        // Null and empty stacks never match.
        val stack = item?.takeUnless { it.isEmpty } ?: return false
        return testIgnoringAmount(stack) && stack.amount >= amount
    }

    fun testIgnoringAmount(item: ItemStack?): Boolean {
        val stack = item?.takeUnless { it.isEmpty } ?: return false
        return canTakeDamage(stack) && matcher(stack)
    }

    fun matches(item: ItemStack?): Boolean {
        val stack = item?.takeUnless { it.isEmpty } ?: return false
        return matcher(stack)
    }

    private fun canTakeDamage(item: ItemStack): Boolean {
        // Example: max 250 with 245 already taken leaves 5, so damage 6 is refused; unbreakable
        // items or items without MAX_DAMAGE are refused too.
        if (damage <= 0) return true
        if (item.hasData(DataComponentTypes.UNBREAKABLE)) return false
        val maxDamage = item.getData(DataComponentTypes.MAX_DAMAGE) ?: return false
        return maxDamage - (item.getData(DataComponentTypes.DAMAGE) ?: 0) >= damage
    }

    fun consume(item: ItemStack, entity: LivingEntity?, take: Int = amount): Consumed {
        // Damaging never shrinks the stack or hands out the replacement, so leftover is null.
        if (damage > 0) return Consumed(damaged(item, entity), null)

        val remaining = item.amount - take
        // Example: 5 items taking 2 leaves 3 in the slot and the replacement as leftover; if the
        // stack runs out, the replacement takes the slot instead.
        return if (remaining > 0) {
            Consumed(item.asQuantity(remaining), replacement?.clone())
        } else {
            Consumed(replacement?.clone(), null)
        }
    }

    private fun damaged(item: ItemStack, entity: LivingEntity?): ItemStack? {
        if (entity != null) {
            // Damage is applied through the entity on a clone; an empty result means it broke, so
            // the slot becomes null.
            val result = item.clone().damage(damage, entity)
            return result.takeUnless { it.isEmpty }
        }

        // Items without MAX_DAMAGE come back unchanged; e.g. max 100, damage 95 plus 5 reaches 100
        // and breaks.
        val maxDamage = item.getData(DataComponentTypes.MAX_DAMAGE) ?: return item
        val newDamage = (item.getData(DataComponentTypes.DAMAGE) ?: 0) + damage

        if (newDamage >= maxDamage) return null // tool broke

        val result = item.clone()
        result.setData(DataComponentTypes.DAMAGE, newDamage)
        return result
    }

    // Keeps the original choice, matcher and registrable choice
    fun copy(
        amount: Int = this.amount,
        damage: Int = this.damage,
        replacement: ItemStack? = this.replacement,
        preserved: List<DataComponentType> = this.preserved,
    ): RecipeIngredient {
        return RecipeIngredient(choice, amount, damage, replacement, preserved, matcher, registrableChoice)
    }

    fun withoutCustomHandling(): RecipeIngredient {
        // Resets to taking a single item while matching stays the same.
        return copy(amount = 1, damage = 0, replacement = null, preserved = emptyList())
    }

    data class Consumed(val slot: ItemStack?, val leftover: ItemStack?)

    // Matcher and registrable choice are not part of equality
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RecipeIngredient) return false
        return choice == other.choice && amount == other.amount && damage == other.damage
                && replacement == other.replacement && preserved == other.preserved
    }

    /**
     * Hashes the same fields equals compares, so equal ingredients hash alike.
     */
    override fun hashCode(): Int {
        var result = choice.hashCode()
        result = 31 * result + amount
        result = 31 * result + damage
        result = 31 * result + (replacement?.hashCode() ?: 0)
        result = 31 * result + preserved.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecipeIngredient(choice=$choice, amount=$amount, damage=$damage, replacement=$replacement, preserved=$preserved)"
    }
}
