/*
 * Builds the metadata packet that makes an item-display entity look like a furniture piece on the
 * client. On construction, the class finds or creates the cached FurnitureBaseEntity for the
 * display. It then turns the mechanic's properties and the entity's transformation into entity
 * data values and wraps them in a ClientboundSetEntityDataPacket exposed as metadataPacket. When
 * no furniture base applies, that packet carries an empty value list.
 */
package com.nexomc.nexo.nms.v1_21_R2.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureBaseEntity
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.EntityMetadatas.DEFAULT_ROTATION
import com.nexomc.nexo.nms.EntityMetadatas.DEFAULT_SCALE
import com.nexomc.nexo.nms.EntityMetadatas.DEFAULT_TRANSLATION
import com.ticxo.modelengine.api.ModelEngineAPI
import io.papermc.paper.adventure.PaperAdventure
import net.kyori.adventure.text.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.PacketType
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.GamePacketTypes
import net.minecraft.network.syncher.EntityDataSerializer
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData.DataValue
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.ItemDisplay
import java.util.Optional

class ClientboundFurnitureBasePacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<ClientGamePacketListener> {

    private val furnitureBase = furnitureBase(baseEntity, mechanic)
    /**
     * Runs after furnitureBase is set, because property initialisers execute in declaration order;
     * a null base yields an empty list.
     */
    private val dataValues: List<DataValue<*>> = furnitureBase?.run { dataValues(this, baseEntity) } ?: emptyList()

    /**
     * Built once at construction, so later changes to the entity or its mechanic are not reflected
     * in this packet.
     */
    val metadataPacket = ClientboundSetEntityDataPacket(baseEntity.entityId, dataValues)

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_SET_ENTITY_DATA
    }

    /**
     * Nothing happens when this object itself is handled; the useful output is metadataPacket.
     */
    override fun handle(handler: ClientGamePacketListener) {}

    private fun furnitureBase(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureBaseEntity? {
        // Returns null for an invalid entity, or for a ModelEngine mechanic whose blueprint is
        // registered.
        if (!baseEntity.isValid) return null
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID) != null) return null

        // The map is shared and keyed by entity, so the mechanic passed here is used only when the
        // entity has no entry yet.
        return IFurniturePacketManager.furnitureBaseMap.getOrPut(baseEntity)
        { FurnitureBaseEntity(baseEntity, mechanic) }
    }

    private fun dataValues(furnitureBase: FurnitureBaseEntity, baseEntity: ItemDisplay): List<DataValue<*>> {
        val data = mutableListOf<DataValue<*>>()
        val properties = furnitureBase.mechanic().properties
        val tfm = baseEntity.transformation

        // Entity flags: invisible
        data += dataValue(0, EntityDataSerializers.BYTE, 0x20.toByte())
        val invisibleName = PaperAdventure.asVanilla(Component.empty())

        data += dataValue(2, EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(invisibleName))
        data += dataValue(3, EntityDataSerializers.BOOLEAN, false)
        data += dataValue(8, EntityDataSerializers.INT, 0)
        data += dataValue(9, EntityDataSerializers.INT, properties.delay)
        data += dataValue(20, EntityDataSerializers.FLOAT, properties.displayWidth)
        data += dataValue(21, EntityDataSerializers.FLOAT, properties.displayHeight)

        // Each optional property is added only when set, so unset slots are left out of the packet
        // entirely.
        properties.viewRange?.run { data += dataValue(17, EntityDataSerializers.FLOAT, this) }
        properties.shadowRadius?.run { data += dataValue(18, EntityDataSerializers.FLOAT, this) }
        properties.shadowStrength?.run { data += dataValue(19, EntityDataSerializers.FLOAT, this) }
        // The ordinal is sent as a byte, so the wire value depends on the enum's declaration
        // order.
        properties.trackingRotation?.run { data += dataValue(15, EntityDataSerializers.BYTE, this.ordinal.toByte()) }
        properties.brightness?.run {
            // Block light fills bits 4 and up, sky light bits 20 and up, e.g. block 15 and sky 15
            // give 240 or 15728640 = 15728880.
            val packedLightCoords = (blockLight shl 4) or (skyLight shl 20)
            data += dataValue(16, EntityDataSerializers.INT, packedLightCoords)
        }

        properties.glowColor?.run { data += dataValue(22, EntityDataSerializers.INT, this.asRGB()) }

        // Prefer the entity's own transformation unless it is the default one
        data += dataValue(11, EntityDataSerializers.VECTOR3, tfm.translation.takeIf { DEFAULT_TRANSLATION != it } ?: properties.translation)
        // A scale equal to DEFAULT_SCALE falls back to properties.scale, so a custom entity scale
        // wins over the configured one.
        data += dataValue(12, EntityDataSerializers.VECTOR3, tfm.scale.takeIf { DEFAULT_SCALE != it } ?: properties.scale)
        data += dataValue(13, EntityDataSerializers.QUATERNION, tfm.leftRotation.takeIf { DEFAULT_ROTATION != it } ?: properties.leftRotation)
        data += dataValue(14, EntityDataSerializers.QUATERNION, tfm.rightRotation.takeIf { DEFAULT_ROTATION != it } ?: properties.rightRotation)

        // Converts the base's Bukkit item stack to the server-side stack type the serializer
        // needs.
        data += dataValue(23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(furnitureBase.itemStack))
        data += dataValue(24, EntityDataSerializers.BYTE, properties.displayTransform.ordinal.toByte())

        return data
    }

    /**
     * The shared type parameter T forces the serializer and the value to agree at compile time.
     */
    private fun <T> dataValue(id: Int, serializer: EntityDataSerializer<T>, value: T): DataValue<T> {
        return DataValue(id, serializer, value)
    }
}
