package com.nexomc.nexo.api.events

import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/** Fired once the item configs have been (re)loaded. */
class NexoItemsLoadedEvent : Event() {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
