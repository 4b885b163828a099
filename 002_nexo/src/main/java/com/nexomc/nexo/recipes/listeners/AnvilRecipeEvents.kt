package com.nexomc.nexo.recipes.listeners

import com.nexomc.nexo.configs.Settings

object AnvilRecipeEvents {
    /** Anvil costs at or above this show as too expensive outside creative mode. */
    fun maxRepairCost(): Int = Settings.ANVIL_MAX_REPAIR_COST.toInt(40)
}
