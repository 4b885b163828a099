/*
 * Builds the entity-data update that makes a furniture item display look the way its mechanic
 * configures it. On construction, furnitureBase finds or caches a FurnitureBaseEntity for the
 * display. dataValues turns that entity's mechanic properties and the display's own transformation
 * into indexed data values, and metadataPacket wraps them under the display's entity id. The
 * object is only built and sent to clients, and handle does nothing.
 */
package com.nexomc.nexo.nms.v1_21_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureBaseEntity
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.EntityMetadatas
import com.ticxo.modelengine.api.ModelEngineAPI
import io.papermc.paper.adventure.PaperAdventure
import java.util.Optional
import net.kyori.adventure.text.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.PacketType
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.GamePacketTypes
import net.minecraft.network.syncher.EntityDataSerializer
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.ItemDisplay

class ClientboundFurnitureBasePacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<ClientGamePacketListener> {
    
    /**
     * Properties are initialised in declaration order, so this must stay above dataValues, which
     * reads it; a null here leaves dataValues empty, and the metadata packet then carries no
     * values.
     */
    private val furnitureBase: FurnitureBaseEntity? = furnitureBase(baseEntity, mechanic)
    private val dataValues: List<SynchedEntityData.DataValue<*>> = furnitureBase?.let { dataValues(it, baseEntity) } ?: emptyList()

    val metadataPacket: ClientboundSetEntityDataPacket? =
        ClientboundSetEntityDataPacket(baseEntity.entityId, dataValues)

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> = GamePacketTypes.CLIENTBOUND_SET_ENTITY_DATA

    // Only sent to clients, never handled server-side
    override fun handle(handler: ClientGamePacketListener) {}

    private fun furnitureBase(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureBaseEntity? {
        // Returns null, so no values are sent, when the display is no longer valid or when the
        // mechanic is a ModelEngine one whose blueprint ModelEngineAPI finds.
        if (!baseEntity.isValid) return null
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID) != null) return null

        // Cached per display in the shared furnitureBaseMap: the first call creates the entry with
        // the given mechanic, and later calls reuse it even if they pass a different mechanic.
        return IFurniturePacketManager.furnitureBaseMap.getOrPut(baseEntity) {
            FurnitureBaseEntity(baseEntity, mechanic)
        }
    }

    private fun dataValues(furnitureBase: FurnitureBaseEntity, baseEntity: ItemDisplay): List<SynchedEntityData.DataValue<*>> {
        val data: MutableList<SynchedEntityData.DataValue<*>> = mutableListOf()
        // Properties come from the cached base entity's mechanic, not from the mechanic passed to
        // the constructor.
        val properties = furnitureBase.mechanic().properties
        val transformation = baseEntity.transformation

        // Indices 0, 2, 3 and 8 are always written with the same fixed values, whatever the
        // mechanic holds.
        data += dataValue(0, EntityDataSerializers.BYTE, 32.toByte())
        data += dataValue(2, EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(PaperAdventure.asVanilla(Component.empty())))
        data += dataValue(3, EntityDataSerializers.BOOLEAN, false)
        data += dataValue(8, EntityDataSerializers.INT, 0)

        data += dataValue(9, EntityDataSerializers.INT, properties.delay)
        data += dataValue(20, EntityDataSerializers.FLOAT, properties.displayWidth)
        data += dataValue(21, EntityDataSerializers.FLOAT, properties.displayHeight)

        // Optional properties add an entry only when set; fields left out of the packet keep their
        // current value on the client.
        properties.viewRange?.let { data += dataValue(17, EntityDataSerializers.FLOAT, it.toFloat()) }
        properties.shadowRadius?.let { data += dataValue(18, EntityDataSerializers.FLOAT, it.toFloat()) }
        properties.shadowStrength?.let { data += dataValue(19, EntityDataSerializers.FLOAT, it.toFloat()) }

        // Enum ordinals go out as raw bytes, here and for displayTransform below, so the order of
        // those enums' constants must not change.
        properties.trackingRotation?.let { data += dataValue(15, EntityDataSerializers.BYTE, it.ordinal.toByte()) }
        // Block light and sky light packed into one int
        properties.brightness?.let {
            // Block light is shifted to bit 4 and sky light to bit 20; for example, block light 15
            // and sky light 15 give 240 or 15728640, which is 15728880.
            data += dataValue(
                16,
                EntityDataSerializers.INT,
                (it.blockLight shl 4) or (it.skyLight shl 20)
            )
        }
        properties.glowColor?.let { data += dataValue(22, EntityDataSerializers.INT, it.asRGB()) }

        // Entity transformation wins unless it is the default, then the mechanic's properties are used
        data += dataValue(11, EntityDataSerializers.VECTOR3,
            transformation.translation.takeIf { EntityMetadatas.DEFAULT_TRANSLATION != it } ?: properties.translation
        )

        data += dataValue(12, EntityDataSerializers.VECTOR3,
            transformation.scale.takeIf { EntityMetadatas.DEFAULT_SCALE != it } ?: properties.scale
        )
        // Both rotations are tested against the same DEFAULT_ROTATION, and each falls back to its
        // own property.
        data += dataValue(13, EntityDataSerializers.QUATERNION,
            transformation.leftRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.leftRotation
        )
        data += dataValue(14, EntityDataSerializers.QUATERNION,
            transformation.rightRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.rightRotation
        )
        // The item is sent as a vanilla copy of the cached base entity's itemStack.
        data += dataValue(23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(furnitureBase.itemStack))

        data += dataValue(24, EntityDataSerializers.BYTE, properties.displayTransform.ordinal.toByte())

        return data
    }

    /**
     * Ties the value's type to the serializer's type, so a mismatched pairing fails to compile.
     */
    private fun <T> dataValue(id: Int, serializer: EntityDataSerializer<T>, value: T): SynchedEntityData.DataValue<T> {
        return SynchedEntityData.DataValue(id, serializer, value)
    }
}
