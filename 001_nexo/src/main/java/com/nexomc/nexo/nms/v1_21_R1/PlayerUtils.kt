/*
 * Gets the server-internal ServerPlayer from a Bukkit player by casting it to CraftPlayer and
 * reading its handle.
 */
package com.nexomc.nexo.nms.v1_21_R1

import com.nexomc.nexo.nms.IPlayerUtils
import net.minecraft.server.level.ServerPlayer
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

class PlayerUtils : IPlayerUtils {
    fun Player.toNMS(): ServerPlayer = (this as CraftPlayer).handle
}
