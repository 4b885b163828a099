/*
 * Builds an entity metadata packet that sets up a furniture ItemDisplay for clients, using the
 * mechanic's properties and the entity's own transformation. All the work happens at construction.
 * furnitureBase fetches or creates the shared FurnitureBaseEntity for the display, dataValues
 * turns it into indexed values, and metadataPacket wraps them. This object itself writes and
 * handles nothing, and FurniturePacketManager sends it to each player.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureBaseEntity
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.EntityMetadatas
import com.ticxo.modelengine.api.ModelEngineAPI
import io.papermc.paper.adventure.PaperAdventure
import java.util.Optional
import net.kyori.adventure.text.Component
import net.minecraft.network.PacketDataSerializer
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.syncher.DataWatcher
import net.minecraft.network.syncher.DataWatcherRegistry
import net.minecraft.network.syncher.DataWatcherSerializer
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack
import org.bukkit.entity.ItemDisplay

class ClientboundFurnitureBasePacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<PacketListenerPlayOut> {
    
    /**
     * Null when the display is invalid or a ModelEngine blueprint exists for the mechanic, which
     * leaves dataValues empty.
     */
    private val furnitureBase: FurnitureBaseEntity? = furnitureBase(baseEntity, mechanic)
    private val dataValues: List<DataWatcher.b<*>> = furnitureBase?.let { dataValues(it, baseEntity) } ?: emptyList()

    /**
     * Always constructed; for a null furnitureBase it carries the entity id with an empty value
     * list.
     */
    val metadataPacket: PacketPlayOutEntityMetadata? =
        PacketPlayOutEntityMetadata(baseEntity.entityId, dataValues)

    override fun a(buf: PacketDataSerializer) {}

    // Only sent to clients, never handled server-side
    override fun a(handler: PacketListenerPlayOut) {}

    private fun furnitureBase(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureBaseEntity? {
        if (!baseEntity.isValid) return null
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID) != null) return null

        // getOrPut keeps one FurnitureBaseEntity per display in the shared furnitureBaseMap, so
        // repeated packets reuse the first one created and its item stack.
        return IFurniturePacketManager.furnitureBaseMap.getOrPut(baseEntity) {
            FurnitureBaseEntity(baseEntity, mechanic)
        }
    }

    private fun dataValues(furnitureBase: FurnitureBaseEntity, baseEntity: ItemDisplay): List<DataWatcher.b<*>> {
        val data: MutableList<DataWatcher.b<*>> = mutableListOf()
        val properties = furnitureBase.mechanic().properties
        val transformation = baseEntity.transformation

        // Indices 0, 2, 3 and 8 always get these same values, whatever the properties say.
        data += dataValue(0, DataWatcherRegistry.a, 32.toByte())
        data += dataValue(2, DataWatcherRegistry.g, Optional.of(PaperAdventure.asVanilla(Component.empty())))
        data += dataValue(3, DataWatcherRegistry.k, false)
        data += dataValue(8, DataWatcherRegistry.b, 0)

        // Delay, display width and display height are always sent; the optional values below are
        // added only when set, so an unset one is left out of the packet entirely.
        data += dataValue(9, DataWatcherRegistry.b, properties.delay)
        data += dataValue(20, DataWatcherRegistry.d, properties.displayWidth)
        data += dataValue(21, DataWatcherRegistry.d, properties.displayHeight)

        properties.viewRange?.let { data += dataValue(17, DataWatcherRegistry.d, it.toFloat()) }
        properties.shadowRadius?.let { data += dataValue(18, DataWatcherRegistry.d, it.toFloat()) }
        properties.shadowStrength?.let { data += dataValue(19, DataWatcherRegistry.d, it.toFloat()) }

        // Sent as the enum's ordinal, so reordering that enum changes what clients receive;
        // display transform at index 24 works the same way.
        properties.trackingRotation?.let { data += dataValue(15, DataWatcherRegistry.a, it.ordinal.toByte()) }
        // Block light and sky light packed into one int
        properties.brightness?.let {
            // Example: blockLight 15 and skyLight 10 give 15 shl 4 = 240 or 10 shl 20 = 10485760,
            // which is 10486000.
            data += dataValue(
                16,
                DataWatcherRegistry.b,
                (it.blockLight shl 4) or (it.skyLight shl 20)
            )
        }
        properties.glowColor?.let { data += dataValue(22, DataWatcherRegistry.b, it.asRGB()) }

        // Entity transformation wins unless it is the default, then the mechanic's properties are used
        data += dataValue(11, DataWatcherRegistry.B,
            transformation.translation.takeIf { EntityMetadatas.DEFAULT_TRANSLATION != it } ?: properties.translation
        )

        // Same rule as translation: a non-default entity scale wins, otherwise the mechanic's
        // scale is used; both rotations below do the same against DEFAULT_ROTATION.
        data += dataValue(12, DataWatcherRegistry.B,
            transformation.scale.takeIf { EntityMetadatas.DEFAULT_SCALE != it } ?: properties.scale
        )
        data += dataValue(13, DataWatcherRegistry.C,
            transformation.leftRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.leftRotation
        )
        data += dataValue(14, DataWatcherRegistry.C,
            transformation.rightRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.rightRotation
        )
        // The item shown is furnitureBase.itemStack, converted by asNMSCopy.
        data += dataValue(23, DataWatcherRegistry.h, CraftItemStack.asNMSCopy(furnitureBase.itemStack))

        data += dataValue(24, DataWatcherRegistry.a, properties.displayTransform.ordinal.toByte())

        return data
    }

    /**
     * Ties serializer and value to one type T, so a value of the wrong type for its serializer
     * fails to compile.
     */
    private fun <T> dataValue(id: Int, serializer: DataWatcherSerializer<T>, value: T): DataWatcher.b<T> {
        return DataWatcher.b(id, serializer, value)
    }
}
