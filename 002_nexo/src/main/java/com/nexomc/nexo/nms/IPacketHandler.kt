package com.nexomc.nexo.nms

import org.bukkit.entity.Player

/** Puts a version's packet handler into a player's connection and takes it out again. */
interface IPacketHandler {
    fun inject(player: Player)
    fun uninject(player: Player)

    /** Leaves every connection as it is. */
    class EmptyPacketHandler : IPacketHandler {
        override fun inject(player: Player) {}
        override fun uninject(player: Player) {}
    }
}
