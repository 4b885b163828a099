/*
 * Builds the fake client-side hitbox entities for one furniture item display and wraps them in one
 * bundle packet. When an instance is constructed, wrappedPacket gathers three kinds of entity:
 * interaction, shulker and happy ghast. Each kind comes from its own method, which skips that kind
 * when the mechanic lists none of it, when the display is not valid, or when the mechanic's
 * ModelEngine blueprint has a main hitbox. Each method caches its packet array per display UUID in
 * a packet map of IFurniturePacketManager and keeps the entity IDs and bounding boxes in a
 * matching ID map. A display that has an ID entry but no packet entry therefore gets fresh packets
 * that reuse its old IDs.
 */
package com.nexomc.nexo.nms.v1_21_R6.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.FurnitureSubEntity
import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.ticxo.modelengine.api.ModelEngineAPI
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import net.minecraft.core.Direction
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.PacketType
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket
import net.minecraft.network.protocol.game.GamePacketTypes
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.AttributeInstance
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.phys.Vec3
import org.bukkit.entity.ItemDisplay
import java.util.UUID

/**
 * Packet whose real content is wrappedPacket; it is built once, in the property initializer, from
 * the display's current location, yaw and transformation.
 */
class ClientboundEntityHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) :
    Packet<ClientGamePacketListener> {

    /**
     * Reports the bundle packet type, matching the kind of packet held in wrappedPacket.
     */
    override fun type(): PacketType<out Packet<ClientGamePacketListener>> {
        return GamePacketTypes.CLIENTBOUND_BUNDLE
    }

    /**
     * Left empty, so handling an instance of this class has no effect of its own.
     */
    override fun handle(handler: ClientGamePacketListener) {
        // No-op
    }

    /**
     * Null when all three methods return empty arrays. Otherwise only the
     * FurnitureEntityHitboxPacket elements are kept, in order (interactions, then shulkers, then
     * ghasts), and bundled together.
     */
    val wrappedPacket: ClientboundBundlePacket? =
        ((interactionPackets().asList() + shulkerPackets() + ghastPackets()).takeIf { it.isNotEmpty() }
            ?.let { FurnitureEntityHitboxPacket.bundlePackets(it.filterIsInstance<FurnitureEntityHitboxPacket>()) })

    /**
     * Returns one spawn and metadata packet set per interaction hitbox.
     */
    private fun interactionPackets(): Array<out IFurniturePacket> {
        val interactionHitboxes = mechanic.hitbox.interactions.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return arrayOf()
        // The return inside let leaves interactionPackets itself, so a blueprint with a main
        // hitbox yields no interaction entities. A missing blueprint does not stop the method.
        if (mechanic.isModelEngine) ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.let { blueprint ->
            if (blueprint.mainHitbox != null) return arrayOf()
        }

        val baseLoc = baseEntity.location
        // computeIfAbsent runs the lambda only when this UUID has no cached array. A cached array
        // is returned unchanged, even if the display has moved or the hitbox list has changed
        // since.
        return IFurniturePacketManager.interactionHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) {
            var subEntity = IFurniturePacketManager.interactionHitboxIdMap[it]
            // Stored IDs are reused when an ID entry exists. Otherwise one new ID is taken per
            // hitbox, and a FurnitureSubEntity holding those IDs and the boxes is registered under
            // the display's UUID.
            val entityIds = subEntity?.entityIds ?: IntArrayList(interactionHitboxes.size).let {
                repeat(interactionHitboxes.size) { _ -> it.add(Entity.nextEntityId()) }
                // Boxes are centred on the block centre of the display, shifted by each hitbox's
                // yaw-rotated offset.
                val boundingBoxes = interactionHitboxes.map { hitbox ->
                    val location = baseLoc.toCenterLocation().add(hitbox.offset(baseEntity.yaw))
                    hitbox.boundingBox(location)
                }
                subEntity = FurnitureSubEntity(mechanic, baseEntity, it, boundingBoxes)
                IFurniturePacketManager.interactionHitboxIdMap[baseEntity.uniqueId] = subEntity
                subEntity.entityIds
            }

            // If there are new hitboxes, generate their entity IDs
            repeat(interactionHitboxes.size - entityIds.size) {
                entityIds.add(Entity.nextEntityId())
            }

            // Hitbox i always takes ID i. If the list holds more IDs than there are hitboxes, the
            // top-up above repeats a negative count, which does nothing, and the extra IDs are
            // left unused.
            return@computeIfAbsent interactionHitboxes.mapIndexed { i, hitbox ->
                val entityId = entityIds.getInt(i)

                // Spawn position: block centre lowered by 0.5, then the display's translation
                // added to y, then the rotated offset. For example, a display at block y 64 with
                // translation.y 0.2 and no offset spawns at y 64.7.
                val loc = baseLoc.toCenterLocation()
                    .clone().subtract(0.0, 0.5, 0.0).apply {
                        // With a fixed transform, translation.z is used instead and is negated
                        // when the location's pitch is exactly 90. For example, z 0.3 at pitch 90
                        // lowers y by 0.3.
                        y += if (mechanic.properties.isFixedTransform)
                            baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it }
                        else baseEntity.transformation.translation.y
                    }
                    .add(hitbox.offset(baseLoc.yaw))

                // A random UUID is generated for each packet, and the velocity is zero.
                val addEntityPacket = ClientboundAddEntityPacket(
                    entityId,
                    UUID.randomUUID(),
                    loc.x(),
                    loc.y(),
                    loc.z(),
                    loc.pitch,
                    loc.yaw,
                    EntityType.INTERACTION,
                    1,
                    Vec3.ZERO,
                    0.0
                )
                // The width and height are taken directly from the hitbox definition.
                val width = SynchedEntityData.DataValue(8, EntityDataSerializers.FLOAT, hitbox.width)
                val height = SynchedEntityData.DataValue(9, EntityDataSerializers.FLOAT, hitbox.height)
                val metadataPacket = ClientboundSetEntityDataPacket(entityId, ObjectArrayList.of<SynchedEntityData.DataValue<*>>(width, height))

                // Pairs the ID with its packets, so the ID stays with the packets for later use.
                FurnitureEntityHitboxPacket(
                    entityId,
                    addEntityPacket,
                    metadataPacket
                )
            }.toTypedArray()
        }
    }

    /**
     * Works like interactionPackets but spawns shulkers, and also sends each one's scale as an
     * attribute.
     */
    private fun shulkerPackets(): Array<out IFurniturePacket> {
        val shulkerHitboxes = mechanic.hitbox.shulkers.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return arrayOf()
        if (mechanic.isModelEngine) ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.let { blueprint ->
            if (blueprint.mainHitbox != null) return arrayOf()
        }

        val baseLoc = baseEntity.location
        return IFurniturePacketManager.shulkerHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) {
            var subEntity = IFurniturePacketManager.shulkerHitboxIdMap[it]
            val entityIds = subEntity?.entityIds ?: IntArrayList(shulkerHitboxes.size).let {
                repeat(shulkerHitboxes.size) { _ -> it.add(Entity.nextEntityId()) }
                // Unlike the other two kinds, shulker boxes start from the raw display location
                // rather than the block centre.
                val boundingBoxes = shulkerHitboxes.map { hitbox ->
                    val location = baseLoc.clone().add(hitbox.offset(baseEntity.yaw))
                    hitbox.boundingBox(location)
                }
                subEntity = FurnitureSubEntity(mechanic, baseEntity, it, boundingBoxes)
                IFurniturePacketManager.shulkerHitboxIdMap[baseEntity.uniqueId] = subEntity
                subEntity.entityIds
            }

            // If there are new hitboxes, generate their entity IDs
            repeat(shulkerHitboxes.size - entityIds.size) {
                entityIds.add(Entity.nextEntityId())
            }

            return@computeIfAbsent shulkerHitboxes.mapIndexed { i, hitbox ->
                val entityId = entityIds.getInt(i)

                // Takes the axis direction closest to the hitbox's yaw-rotated direction, then
                // reverses it; the result is sent as the attach face.
                val direction = Direction.getApproximateNearest(Vec3(hitbox.direction(baseEntity.yaw))).opposite
                val loc = baseLoc.toCenterLocation()
                    .clone().subtract(0.0, 0.5, 0.0).apply {
                        y += if (mechanic.properties.isFixedTransform) baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it } else baseEntity.transformation.translation.y
                    }.add(hitbox.offset(baseEntity.yaw))

                val addEntityPacket = ClientboundAddEntityPacket(
                    entityId,
                    UUID.randomUUID(),
                    loc.x(),
                    loc.y(),
                    loc.z(),
                    loc.pitch,
                    loc.yaw,
                    EntityType.SHULKER,
                    1,
                    Vec3.ZERO,
                    0.0
                )
                // The value is 32 when the hitbox is hidden and 0 when it is visible.
                val invisibility = SynchedEntityData.DataValue(0, EntityDataSerializers.BYTE, (if (hitbox.visible) 0 else 32).toByte())
                // A fixed peek value of 2 is sent for every shulker.
                val peek = SynchedEntityData.DataValue(15, EntityDataSerializers.BYTE, 2.toByte())
                val attachFace  = SynchedEntityData.DataValue(16, EntityDataSerializers.DIRECTION, direction)
                // Length maps linearly to a byte: 1.0 gives 0, and 1.5 gives 150 - 100 = 50.
                // Results above 127 wrap when converted; for example, length 2.3 gives 130, which
                // becomes -126.
                val height = SynchedEntityData.DataValue(17, EntityDataSerializers.BYTE, ((hitbox.length * 100).toInt() - 100).toByte())
                val metadataPacket = ClientboundSetEntityDataPacket(entityId, ObjectArrayList.of<SynchedEntityData.DataValue<*>>(invisibility, peek, attachFace, height))

                // The attribute instance gets an empty callback and exists only to carry
                // hitbox.scale as its base value into the update packet.
                val scale = AttributeInstance(Attributes.SCALE) {}.apply { baseValue = hitbox.scale }
                val updateAttributes = ClientboundUpdateAttributesPacket(entityId, listOf(scale))

                FurnitureEntityHitboxPacket(
                    entityId,
                    addEntityPacket,
                    metadataPacket,
                    updateAttributes
                )
            }.toTypedArray()
        }
    }

    /**
     * Same caching and ID scheme as interactionPackets, but spawns happy ghasts with a visibility
     * flag and a scale attribute.
     */
    private fun ghastPackets(): Array<out IFurniturePacket> {
        val ghastHitboxes = mechanic.hitbox.ghasts.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return arrayOf()
        if (mechanic.isModelEngine) ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.let { blueprint ->
            if (blueprint.mainHitbox != null) return arrayOf()
        }

        val baseLoc = baseEntity.location
        return IFurniturePacketManager.ghastHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) {
            var subEntity = IFurniturePacketManager.ghastHitboxIdMap[it]
            val entityIds = subEntity?.entityIds ?: IntArrayList(ghastHitboxes.size).let {
                repeat(ghastHitboxes.size) { _ -> it.add(Entity.nextEntityId()) }
                val boundingBoxes = ghastHitboxes.map { hitbox ->
                    val location = baseLoc.toCenterLocation().add(hitbox.offset(baseEntity.yaw))
                    hitbox.boundingBox(location)
                }
                subEntity = FurnitureSubEntity(mechanic, baseEntity, it, boundingBoxes)
                IFurniturePacketManager.ghastHitboxIdMap[baseEntity.uniqueId] = subEntity
                subEntity.entityIds
            }

            // If there are new hitboxes, generate their entity IDs
            repeat(ghastHitboxes.size - entityIds.size) {
                entityIds.add(Entity.nextEntityId())
            }

            return@computeIfAbsent ghastHitboxes.mapIndexed { i, hitbox ->
                val entityId = entityIds.getInt(i)

                val loc = baseLoc.toCenterLocation()
                    .clone().subtract(0.0, 0.5, 0.0).apply {
                        y += if (mechanic.properties.isFixedTransform) baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it } else baseEntity.transformation.translation.y
                    }.add(hitbox.offset(baseLoc.yaw))

                // The ghast faces the display yaw plus the hitbox's own rotation.
                val addEntityPacket = ClientboundAddEntityPacket(
                    entityId,
                    UUID.randomUUID(),
                    loc.x(),
                    loc.y(),
                    loc.z(),
                    loc.pitch,
                    loc.yaw + hitbox.rotation,
                    EntityType.HAPPY_GHAST,
                    1,
                    Vec3.ZERO,
                    0.0
                )
                val invisibility = SynchedEntityData.DataValue(0, EntityDataSerializers.BYTE, (if (hitbox.visible) 0 else 32).toByte())
                // Sends the same fixed index-15 byte 2 that shulkers send as peek.
                val scale = SynchedEntityData.DataValue(15, EntityDataSerializers.BYTE, 2.toByte())
                val metadataPacket = ClientboundSetEntityDataPacket(entityId, ObjectArrayList.of<SynchedEntityData.DataValue<*>>(invisibility, scale))

                val scaleAttribute = AttributeInstance(Attributes.SCALE) {}.apply { baseValue = hitbox.scale }
                val updateAttributes = ClientboundUpdateAttributesPacket(entityId, listOf(scaleAttribute))

                FurnitureEntityHitboxPacket(
                    entityId,
                    addEntityPacket,
                    metadataPacket,
                    updateAttributes
                )
            }.toTypedArray()
        }
    }
}
