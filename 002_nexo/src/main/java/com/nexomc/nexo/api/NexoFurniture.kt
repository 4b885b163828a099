package com.nexomc.nexo.api

import com.nexomc.nexo.mechanics.breakable.Drop
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import org.bukkit.GameMode
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.Plugin

object NexoFurniture {
    private val itemOverrides = LinkedHashMap<Plugin, FurnitureItemOverride>()
    private val textOverrides = LinkedHashMap<Plugin, FurnitureTextOverride>()

    /** The mechanic of the furniture [entity] is, or null when it is not a furniture's display. */
    fun furnitureMechanic(entity: Entity?): FurnitureMechanic? {
        val itemID = (entity as? ItemDisplay)?.persistentDataContainer?.get(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING) ?: return null
        return FurnitureFactory.instance()?.getMechanic(itemID)
    }

    fun isFurniture(entity: Entity?) = furnitureMechanic(entity) != null

    /**
     * Removes the furniture [baseEntity] and what was sent for it. It leaves [drop], or, when a
     * player not in creative breaks it, the mechanic's drop. False when it is not a furniture.
     */
    fun remove(baseEntity: ItemDisplay, player: Player? = null, drop: Drop? = null): Boolean {
        val mechanic = furnitureMechanic(baseEntity) ?: return false
        val tool = player?.inventory?.itemInMainHand ?: ItemStack.of(org.bukkit.Material.AIR)
        (drop ?: mechanic.breakable.drop.takeIf { player != null && player.gameMode != GameMode.CREATIVE })
            ?.furnitureSpawns(baseEntity, tool)
        FurnitureFactory.instance()?.packetManager()?.let {
            it.removeHitboxEntityPacket(baseEntity, mechanic)
            it.removeBarrierHitboxPacket(baseEntity, mechanic)
            it.removeLightMechanicPacket(baseEntity, mechanic)
        }
        IFurniturePacketManager.furnitureBaseMap.remove(baseEntity)
        baseEntity.remove()
        return true
    }

    /** Keeps [plugin]'s item override until the plug-in is disabled; nothing in this tree applies it yet. */
    fun registerItemOverride(plugin: Plugin, override: FurnitureItemOverride) {
        itemOverrides[plugin] = override
    }

    fun unregisterItemOverrides(plugin: Plugin) {
        itemOverrides.remove(plugin)
    }

    /** Keeps [plugin]'s text override until the plug-in is disabled; nothing in this tree applies it yet. */
    fun registerTextOverride(plugin: Plugin, override: FurnitureTextOverride) {
        textOverrides[plugin] = override
    }

    fun unregisterTextOverrides(plugin: Plugin) {
        textOverrides.remove(plugin)
    }
}
