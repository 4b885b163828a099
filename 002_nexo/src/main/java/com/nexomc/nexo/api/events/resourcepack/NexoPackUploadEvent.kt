/*
 * Bukkit event holding a hash and a URL; listeners register on one static HandlerList shared by
 * all instances.
 */
package com.nexomc.nexo.api.events.resourcepack

import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class NexoPackUploadEvent(val hash: String, val url: String) : Event() {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
