/*
 * Builds the entity-data update for a furniture's base ItemDisplay from the display's own
 * transformation and the furniture mechanic's display properties. On construction it finds or
 * creates a FurnitureBaseEntity in the shared furnitureBaseMap. It then turns that entity into a
 * list of data values and wraps them in a ClientboundSetEntityDataPacket, exposed as
 * metadataPacket. If the display is not valid, or the mechanic uses a registered ModelEngine
 * blueprint, the list is empty.
 */
package com.nexomc.nexo.nms.v1_21_R6.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureBaseEntity
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.EntityMetadatas
import com.ticxo.modelengine.api.ModelEngineAPI
import io.papermc.paper.adventure.PaperAdventure
import java.util.ArrayList
import java.util.Optional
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

class ClientboundFurnitureBasePacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<ClientGamePacketListener> {

    private val furnitureBase = furnitureBase(baseEntity, mechanic)
    /**
     * Kotlin runs property initializers in declaration order, so this must stay below
     * furnitureBase and above metadataPacket, or each would read a value not yet set.
     */
    private val dataValues: List<DataValue<*>> = furnitureBase?.let { dataValues(it, baseEntity) } ?: emptyList()

    val metadataPacket = ClientboundSetEntityDataPacket(baseEntity.entityId, dataValues)

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_SET_ENTITY_DATA
    }

    override fun handle(handler: ClientGamePacketListener) {}

    private fun furnitureBase(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureBaseEntity? {
        if (!baseEntity.isValid) return null
        // ModelEngine furniture whose blueprint is registered gets no base entity, so
        // metadataPacket is sent with an empty value list.
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID) != null) return null
        // getOrPut reuses the cached base entity for the same display across packets, and the
        // entry stays in the shared map after this packet is built.
        return IFurniturePacketManager.furnitureBaseMap.getOrPut(baseEntity) {
            FurnitureBaseEntity(baseEntity, mechanic)
        }
    }

    private fun dataValues(furnitureBase: FurnitureBaseEntity, baseEntity: ItemDisplay): List<DataValue<*>> {
        val data = ArrayList<DataValue<*>>()
        val properties = furnitureBase.mechanic().properties

        val transformation = baseEntity.transformation

        data.add(dataValue(0, EntityDataSerializers.BYTE, 0x20.toByte())) //invisible
        data.add(dataValue(2, EntityDataSerializers.OPTIONAL_COMPONENT, Optional.of(PaperAdventure.asVanilla(Component.empty())))) //custom name
        data.add(dataValue(3, EntityDataSerializers.BOOLEAN, false)) //custom name visible
        data.add(dataValue(8, EntityDataSerializers.INT, 0)) //inter
        data.add(dataValue(9, EntityDataSerializers.INT, properties.delay)) //delay
        data.add(dataValue(20, EntityDataSerializers.FLOAT, properties.displayWidth))
        data.add(dataValue(21, EntityDataSerializers.FLOAT, properties.displayHeight))
        // Each optional property is added only when it is non-null, so its index is left out of
        // the update entirely.
        properties.viewRange?.let { data.add(dataValue(17, EntityDataSerializers.FLOAT, it)) }
        properties.shadowRadius?.let { data.add(dataValue(18, EntityDataSerializers.FLOAT, it)) }
        properties.shadowStrength?.let { data.add(dataValue(19, EntityDataSerializers.FLOAT, it)) }
        // The ordinal is sent as the wire value, so the enum's declaration order must match the
        // ids the client expects; the same holds for displayTransform below.
        properties.trackingRotation?.let { data.add(dataValue(15, EntityDataSerializers.BYTE, it.ordinal.toByte())) }
        // Block light goes in bits 4 and up, sky light in bits 20 and up: blockLight 15 and
        // skyLight 10 give 240 or 10485760, which is 10486000.
        properties.brightness?.let { data.add(dataValue(16, EntityDataSerializers.INT, (it.blockLight shl 4) or (it.skyLight shl 20))) }
        properties.glowColor?.let { data.add(dataValue(22, EntityDataSerializers.INT, it.asRGB())) }

        // Entity transformation wins unless it is the default, then the mechanic's properties apply
        val translation = (transformation.translation.takeIf { EntityMetadatas.DEFAULT_TRANSLATION != it }
            ?: properties.translation)
        data.add(dataValue(11, EntityDataSerializers.VECTOR3, translation))

        // The check uses equality with the default, so an entity scale explicitly set to the
        // default value still falls back to properties.scale.
        val scale = transformation.scale.takeIf { EntityMetadatas.DEFAULT_SCALE != it } ?: properties.scale
        data.add(dataValue(12, EntityDataSerializers.VECTOR3, scale))

        val leftRotation = (transformation.leftRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it }
            ?: properties.leftRotation)
        data.add(dataValue(13, EntityDataSerializers.QUATERNION, leftRotation))

        val rightRotation = (transformation.rightRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it }
            ?: properties.rightRotation)
        data.add(dataValue(14, EntityDataSerializers.QUATERNION, rightRotation))

        // Converts the base entity's Bukkit item into a server-side copy, so later changes to the
        // Bukkit stack do not reach this packet.
        data.add(dataValue(23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(furnitureBase.itemStack)))
        data.add(dataValue(24, EntityDataSerializers.BYTE, properties.displayTransform.ordinal.toByte()))
        return data
    }

    /**
     * The shared type parameter T makes the compiler reject a value whose type does not match the
     * serializer.
     */
    private fun <T> dataValue(id: Int, serializer: EntityDataSerializer<T>, value: T) =
        DataValue(id, serializer, value)
}
