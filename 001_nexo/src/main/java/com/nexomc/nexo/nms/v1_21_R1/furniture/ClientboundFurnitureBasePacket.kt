/*
 * Builds the entity-metadata values that make a client render an existing ItemDisplay as a
 * furniture base, and wraps them in a ClientboundSetEntityDataPacket exposed as metadataPacket. On
 * construction it resolves a cached FurnitureBaseEntity for the display, then derives the values
 * from the mechanic's properties and the entity's own transformation. If the display is not valid,
 * or the mechanic uses a ModelEngine blueprint that exists, no base is resolved and the metadata
 * packet carries an empty value list. The wrapper reports the set-entity-data packet type, and its
 * handle method does nothing.
 */
package com.nexomc.nexo.nms.v1_21_R1.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureBaseEntity
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.nms.EntityMetadatas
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
import net.minecraft.network.syncher.SynchedEntityData
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.ItemDisplay
import java.util.Optional

class ClientboundFurnitureBasePacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<ClientGamePacketListener> {

    /**
     * Property initializers run in declaration order, so furnitureBase must stay above dataValues,
     * and dataValues above metadataPacket, or later ones would read uninitialized fields.
     */
    private val furnitureBase = furnitureBase(baseEntity, mechanic)
    private val dataValues: List<SynchedEntityData.DataValue<*>> = furnitureBase?.let { dataValues(it, baseEntity) } ?: emptyList()

    /**
     * Uses the display's real entity id, so the client applies these values to the entity it
     * already tracks.
     */
    val metadataPacket: ClientboundSetEntityDataPacket? = ClientboundSetEntityDataPacket(baseEntity.entityId, dataValues)

    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_SET_ENTITY_DATA
    }

    override fun handle(handler: ClientGamePacketListener) {
    }

    private fun furnitureBase(baseEntity: ItemDisplay, mechanic: FurnitureMechanic): FurnitureBaseEntity? {
        if (!baseEntity.isValid) return null
        // A loaded ModelEngine blueprint takes over rendering, so no vanilla base values are
        // produced.
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID) != null) return null
        val furnitureBaseMap = IFurniturePacketManager.furnitureBaseMap
        // Shared map keyed by display entity: the first call creates the base and later packets
        // for the same display reuse it.
        return furnitureBaseMap.getOrPut(baseEntity) {
            FurnitureBaseEntity(
                baseEntity,
                mechanic
            )
        }
    }

    private fun dataValues(
        furnitureBase: FurnitureBaseEntity,
        baseEntity: ItemDisplay
    ): MutableList<SynchedEntityData.DataValue<*>> {
        val data = arrayListOf<SynchedEntityData.DataValue<*>>()
        val properties = furnitureBase.mechanic().properties
        val transformation = baseEntity.transformation

        data += dataValue(0, EntityDataSerializers.BYTE, 0x20.toByte())

        val optional = Optional.of(PaperAdventure.asVanilla(Component.empty()))
        data += dataValue(2, EntityDataSerializers.OPTIONAL_COMPONENT, optional)

        data += dataValue(3, EntityDataSerializers.BOOLEAN, false)
        data += dataValue(8, EntityDataSerializers.INT, 0)

        data += dataValue(9, EntityDataSerializers.INT, properties.delay)

        data += dataValue(20, EntityDataSerializers.FLOAT, properties.displayWidth)
        data += dataValue(21, EntityDataSerializers.FLOAT, properties.displayHeight)

        // Optional properties are written only when set; when they are absent, no value for that
        // index is included.
        properties.viewRange?.let { data += dataValue(17, EntityDataSerializers.FLOAT, it.toFloat()) }

        properties.shadowRadius?.let { data += dataValue(18, EntityDataSerializers.FLOAT, it.toFloat()) }
        properties.shadowStrength?.let { data += dataValue(19, EntityDataSerializers.FLOAT, it.toFloat()) }

        // Sends the enum ordinal, so the enum's constant order decides the byte the client
        // receives.
        properties.trackingRotation?.let { data += dataValue(15, EntityDataSerializers.BYTE, it.ordinal.toByte()) }
        // Block light and sky light packed into a single int
        properties.brightness?.let {
            // Example: blockLight 15 and skyLight 15 give 15 shl 4 = 240 and 15 shl 20 = 15728640,
            // packed as 15728880.
            data += dataValue(
                16,
                EntityDataSerializers.INT,
                (it.blockLight shl 4) or (it.skyLight shl 20)
            )
        }

        properties.glowColor?.let { data += dataValue(22, EntityDataSerializers.INT, it.asRGB()) }

        // Use the entity's own transformation unless it is still the default, else fall back to the mechanic's
        data += dataValue(11, EntityDataSerializers.VECTOR3, transformation.translation.takeIf { EntityMetadatas.DEFAULT_TRANSLATION != it } ?: properties.translation)
        // For example, a display whose scale equals DEFAULT_SCALE sends the mechanic's scale,
        // while any other scale set on the entity is sent unchanged.
        data += dataValue(12, EntityDataSerializers.VECTOR3, transformation.scale.takeIf { EntityMetadatas.DEFAULT_SCALE != it } ?: properties.scale)
        data += dataValue(13, EntityDataSerializers.QUATERNION, transformation.leftRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.leftRotation)
        data += dataValue(14, EntityDataSerializers.QUATERNION, transformation.rightRotation.takeIf { EntityMetadatas.DEFAULT_ROTATION != it } ?: properties.rightRotation)

        // Converts the base's Bukkit item into the server's internal stack type the item
        // serializer expects.
        val stack = CraftItemStack.asNMSCopy(furnitureBase.itemStack)
        data += dataValue(23, EntityDataSerializers.ITEM_STACK, stack)
        data += dataValue(24, EntityDataSerializers.BYTE, properties.displayTransform.ordinal.toByte())

        return data
    }

    /**
     * The shared type parameter ties the serializer to its value, so a mismatched pair fails at
     * compile time.
     */
    private fun <T : Any?> dataValue(id: Int, serializer: EntityDataSerializer<T>, value: T): SynchedEntityData.DataValue<T> {
        return SynchedEntityData.DataValue(id, serializer, value)
    }
}
