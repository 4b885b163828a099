// Stand-in for CraftBukkit's CraftMerchantRecipe: the Bukkit view of a trade.
package org.bukkit.craftbukkit.inventory;

public class CraftMerchantRecipe {}
