/*
 * Builds client-side entities that act as a furniture piece's hitboxes: one interaction entity per
 * interaction hitbox and one shulker per shulker hitbox. Each entity gets a spawn packet and a
 * metadata packet, and shulkers also get a scale attribute packet. The class is itself a
 * bundle-typed packet whose handle does nothing, and wrappedPacket gathers every hitbox packet
 * when the object is constructed. Both builders cache their packet arrays in
 * IFurniturePacketManager's packet maps, keyed by base entity UUID. They store entity IDs and
 * bounding boxes as a FurnitureSubEntity in the matching ID maps and reuse IDs already there.
 */
package com.nexomc.nexo.nms.v1_21_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.FurnitureSubEntity
import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.ticxo.modelengine.api.ModelEngineAPI
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import java.util.UUID
import net.minecraft.core.Direction
import net.minecraft.network.protocol.Packet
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

internal class ClientboundEntityHitboxPacket(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic) : Packet<ClientGamePacketListener> {

    /**
     * This is null when neither builder returns packets. Otherwise only
     * FurnitureEntityHitboxPacket entries are bundled.
     */
    val wrappedPacket: ClientboundBundlePacket? = arrayOf(*interactionPackets(), *shulkerPackets()).takeIf(Array<out IFurniturePacket>::isNotEmpty)?.let {
        FurnitureEntityHitboxPacket.bundlePackets(it.filterIsInstance<FurnitureEntityHitboxPacket>())
    }

    override fun type() = GamePacketTypes.CLIENTBOUND_BUNDLE

    override fun handle(handler: ClientGamePacketListener) = Unit

    private fun interactionPackets(): Array<out IFurniturePacket> {
        // With no interaction hitboxes, or with an invalid base entity, the result is an empty
        // array and neither cache is touched.
        val interactionHitboxes = mechanic.hitbox.interactions.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return emptyArray()
        // ModelEngine furniture whose blueprint has a main hitbox gets no interaction entities.
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.mainHitbox != null) return emptyArray()
        val baseLoc = baseEntity.location
        // computeIfAbsent builds the array once per base entity UUID. Later calls return the
        // cached packets, even if the display has since moved.
        return IFurniturePacketManager.interactionHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) {
            // IDs already stored in interactionHitboxIdMap are reused. Only when that lookup
            // misses are new IDs allocated and a FurnitureSubEntity stored, with bounding boxes
            // measured from the block centre.
            val entityIds = IFurniturePacketManager.interactionHitboxIdMap[it]?.entityIds ?: run {
                val entityIds = IntArrayList(interactionHitboxes.size)
                repeat(interactionHitboxes.size) { entityIds.add(Entity.nextEntityId()) }
                val boundingBoxes = ObjectArrayList(interactionHitboxes.map { hitbox ->
                    hitbox.boundingBox(baseLoc.toCenterLocation().add(hitbox.offset(baseEntity.yaw)))
                })
                FurnitureSubEntity(mechanic, baseEntity, entityIds, boundingBoxes).apply {
                    IFurniturePacketManager.interactionHitboxIdMap[it] = this
                }.entityIds
            }
            // Tops up the ID list when there are more hitboxes than stored IDs: 3 hitboxes and 2
            // IDs adds one. A negative count makes repeat do nothing.
            repeat(interactionHitboxes.size - entityIds.size) { entityIds.add(Entity.nextEntityId()) }
            interactionHitboxes.mapIndexed { idx, hitbox ->
                val entityId = entityIds.getInt(idx)
                // Starts at the block centre lowered by 0.5. With a fixed transform the
                // translation's z is added, negated when the location's pitch is exactly 90;
                // otherwise its y is added. For example, a translation y of 0.25 on a piece that
                // is not fixed, at block y 64, gives y 64.25 before the hitbox offset.
                val loc = baseLoc.toCenterLocation().subtract(0.0, 0.5, 0.0).apply {
                    y += if (mechanic.properties.isFixedTransform) baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it } else baseEntity.transformation.translation.y
                }.add(hitbox.offset(baseLoc.yaw))

                val addEntityPacket = ClientboundAddEntityPacket(
                    entityId,
                    UUID.randomUUID(),
                    loc.x(), loc.y(), loc.z(),
                    loc.pitch, loc.yaw,
                    EntityType.INTERACTION, 1,
                    Vec3.ZERO,
                    0.0
                )

                // Entity data 8 and 9 carry the hitbox width and height as floats.
                val metadataPacket = ClientboundSetEntityDataPacket(
                    entityId, ObjectArrayList.of<SynchedEntityData.DataValue<*>>(
                        SynchedEntityData.DataValue(
                            8,
                            EntityDataSerializers.FLOAT,
                            hitbox.width,
                        ),
                        SynchedEntityData.DataValue(
                            9,
                            EntityDataSerializers.FLOAT,
                            hitbox.height
                        )
                    )
                )

                FurnitureEntityHitboxPacket(entityId, addEntityPacket, metadataPacket)
            }.toTypedArray()
        }
    }

    private fun shulkerPackets(): Array<out IFurniturePacket> {
        val shulkerHitboxes = mechanic.hitbox.shulkers.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return emptyArray()
        // ModelEngine furniture whose blueprint has a main hitbox gets no shulker entities.
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.mainHitbox != null) return emptyArray()

        val baseLoc = baseEntity.location
        return IFurniturePacketManager.shulkerHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) {
            val entityIds = IFurniturePacketManager.shulkerHitboxIdMap[it]?.entityIds ?: run {
                val entityIds = IntArrayList(shulkerHitboxes.size)
                repeat(shulkerHitboxes.size) { entityIds.add(Entity.nextEntityId()) }

                // Shulker bounding boxes are measured from the raw display location, not from its
                // block centre.
                val boundingBoxes = shulkerHitboxes.map { hitbox ->
                    hitbox.boundingBox(baseLoc.clone().add(hitbox.offset(baseEntity.yaw)))
                }
                FurnitureSubEntity(mechanic, baseEntity, entityIds, boundingBoxes).apply {
                    IFurniturePacketManager.shulkerHitboxIdMap[it] = this
                }.entityIds
            }
            // If there are more shulker hitboxes than stored IDs, new IDs are added, just as for
            // interactions.
            repeat(shulkerHitboxes.size - entityIds.size) { entityIds.add(Entity.nextEntityId()) }
            shulkerHitboxes.mapIndexed { idx, hitbox ->
                val entityId = entityIds.getInt(idx)
                // The shulker gets the nearest axis direction, reversed, of the hitbox's direction
                // for the display's yaw.
                val direction = Direction.getNearest(Vec3(hitbox.direction(baseEntity.yaw))).opposite

                val loc = baseLoc.toCenterLocation().subtract(0.0, 0.5, 0.0).apply {
                    y += if (mechanic.properties.isFixedTransform) baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it } else baseEntity.transformation.translation.y
                }.add(hitbox.offset(baseEntity.yaw))

                val addEntityPacket = ClientboundAddEntityPacket(
                    entityId,
                    UUID.randomUUID(),
                    loc.x(), loc.y(), loc.z(),
                    loc.pitch, loc.yaw,
                    EntityType.SHULKER, 1,
                    Vec3.ZERO,
                    0.0
                )

                // The first byte is 0 when the hitbox is visible and 32 otherwise. The peek value
                // is length times 100 minus 100, cut to a byte: a length of 1.5 gives 50, and a
                // length of 1.0 gives 0.
                val metadataPacket = ClientboundSetEntityDataPacket(
                    entityId, ObjectArrayList.of<SynchedEntityData.DataValue<*>>(
                        SynchedEntityData.DataValue(
                            0,
                            EntityDataSerializers.BYTE,
                            if (hitbox.visible) 0.toByte() else 32.toByte()
                        ),
                        SynchedEntityData.DataValue(
                            15,
                            EntityDataSerializers.BYTE,
                            2.toByte()
                        ),
                        SynchedEntityData.DataValue(
                            16,
                            EntityDataSerializers.DIRECTION,
                            direction
                        ),

                        // Peek Percentage
                        SynchedEntityData.DataValue(
                            17,
                            EntityDataSerializers.BYTE,
                            ((hitbox.length * 100).toInt() - 100).toByte()
                        ),
                    )
                )

                // The scale attribute's base value is set to hitbox.scale and sent in its own
                // attributes packet.
                val scaleAttribute = AttributeInstance(Attributes.SCALE) {}.apply {
                    baseValue = hitbox.scale
                }

                val attributesPacket = ClientboundUpdateAttributesPacket(
                    entityId, listOf(scaleAttribute)
                )

                // Shulker entries bundle the spawn, metadata and attributes packets, while
                // interaction entries carry only the first two.
                FurnitureEntityHitboxPacket(entityId, addEntityPacket, metadataPacket, attributesPacket)
            }.toTypedArray()
        }
    }
}
