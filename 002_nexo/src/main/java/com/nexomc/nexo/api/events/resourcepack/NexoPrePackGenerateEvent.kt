package com.nexomc.nexo.api.events.resourcepack

import com.nexomc.nexo.api.NexoPack
import com.nexomc.nexo.pack.creative.NexoPackReader
import com.nexomc.nexo.utils.printOnFailure
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Writable
import java.io.File

/**
 * This event is called before the resource-pack is generated.
 * You can add models etc... to the resourcepack through it.
 */
class NexoPrePackGenerateEvent(val resourcePack: ResourcePack) : Event() {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    /**
     * Merge a ResourcePack you have already created into this resourcepack
     * @param resourcePack
     * @return true if successful, false if not
     */
    fun addResourcePack(resourcePack: ResourcePack) =
        runCatching {
            NexoPack.mergePack(this.resourcePack, resourcePack)
        }.printOnFailure().isSuccess

    /**
     * Reads the file into a pack first; a read or merge exception is caught and reported as false
     * instead of thrown.
     */
    fun addResourcePack(resourcePack: File) =
        runCatching {
            NexoPack.mergePack(this.resourcePack, NexoPackReader.readFile(resourcePack))
        }.printOnFailure().isSuccess

    /**
     * Add a file at the given path to this resourcepack
     * @param path
     * @param data
     * @return true if successful, false if not
     */
    fun addUnknownFile(path: String, data: ByteArray) =
        runCatching {
            resourcePack.unknownFile(path, Writable.bytes(data))
        }.printOnFailure().isSuccess
}
