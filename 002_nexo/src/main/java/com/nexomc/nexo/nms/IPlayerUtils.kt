/*
 * Player mining-effect hooks whose default bodies do nothing; EmptyPlayerUtils keeps those no-op
 * defaults.
 */
package com.nexomc.nexo.nms

import org.bukkit.entity.Player

interface IPlayerUtils {
    fun applyMiningEffect(player: Player) {}
    fun removeMiningEffect(player: Player) {}

    class EmptyPlayerUtils: IPlayerUtils
}
