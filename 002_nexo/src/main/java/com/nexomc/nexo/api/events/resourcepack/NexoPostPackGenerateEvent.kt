/*
 * Bukkit event wrapping a resource pack so listeners can extend it: other packs are merged in
 * through NexoPack.mergePack, and raw files are stored under a path.
 */
package com.nexomc.nexo.api.events.resourcepack

import com.nexomc.nexo.api.NexoPack
import com.nexomc.nexo.pack.creative.NexoPackReader
import com.nexomc.nexo.utils.printOnFailure
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.base.Writable
import java.io.File

class NexoPostPackGenerateEvent(val resourcePack: ResourcePack) : Event() {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    /**
     * Exceptions are caught and printed, then reported as false rather than thrown to the caller.
     */
    fun addResourcePack(resourcePack: ResourcePack) =
        runCatching {
            NexoPack.mergePack(this.resourcePack, resourcePack)
        }.printOnFailure().isSuccess
    /**
     * A failure while reading the file is caught the same way and also yields false.
     */
    fun addResourcePack(resourcePack: File) =
        runCatching {
            NexoPack.mergePack(this.resourcePack, NexoPackReader.readFile(resourcePack))
        }.printOnFailure().isSuccess

    /**
     * The bytes are wrapped as a Writable and stored under the given path.
     */
    fun addUnknownFile(path: String, data: ByteArray) =
        runCatching {
            resourcePack.unknownFile(path, Writable.bytes(data))
        }.printOnFailure().isSuccess
}
