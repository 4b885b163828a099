/*
 * Bukkit event that hands listeners a finished, built resource pack.
 */
package com.nexomc.nexo.api.events.resourcepack

import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import team.unnamed.creative.BuiltResourcePack

class NexoPackFinishedEvent(val builtPack: BuiltResourcePack) : Event() {
    /**
     * Computed on each read by asking the built pack for its hash.
     */
    val hash: String get() = builtPack.hash()

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
