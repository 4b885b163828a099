/*
 * Builds client-side interaction entities that stand for a furniture item display's interaction
 * hitboxes, as bundled spawn and metadata packets. Construction computes wrappedPacket right away
 * from interactionPackets, which caches the packet array per base entity UUID in a shared map.
 * Entity IDs come from a second shared map, or are allocated and stored there when absent. The
 * class itself implements Packet, but its overridden methods are empty, so wrappedPacket carries
 * the data.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture

import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.FurnitureSubEntity
import com.nexomc.nexo.mechanics.furniture.IFurniturePacket
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.hitbox.InteractionHitbox
import com.ticxo.modelengine.api.ModelEngineAPI
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import net.minecraft.network.PacketDataSerializer
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.PacketListenerPlayOut
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.network.syncher.DataWatcher
import net.minecraft.network.syncher.DataWatcherRegistry
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityTypes
import net.minecraft.world.phys.Vec3D
import org.bukkit.entity.ItemDisplay
import java.util.UUID

@Suppress("UnstableApiUsage")
class ClientboundEntityHitboxPacket(
    val baseEntity: ItemDisplay,
    val mechanic: FurnitureMechanic
) : Packet<PacketListenerPlayOut> {

    /**
     * Null when interactionPackets returns null or an empty array; only
     * FurnitureEntityHitboxPacket entries are bundled.
     */
    val wrappedPacket: ClientboundBundlePacket? = interactionPackets()?.ifEmpty { null }?.filterIsInstance<FurnitureEntityHitboxPacket>()
        ?.let { FurnitureEntityHitboxPacket.bundlePackets(it) }

    override fun a(buf: PacketDataSerializer) {
    }

    override fun a(handler: PacketListenerPlayOut) {
    }

    private fun interactionPackets(): Array<out IFurniturePacket>? {
        // No packets when the mechanic defines no interaction hitboxes or the base entity is no
        // longer valid.
        val interactionHitboxes: List<InteractionHitbox> = mechanic.hitbox.interactions.takeIf { it.isNotEmpty() && baseEntity.isValid } ?: return null
        // A ModelEngine blueprint with a main hitbox supplies its own hitbox, so no interaction
        // entities are built.
        if (mechanic.isModelEngine && ModelEngineAPI.getBlueprint(mechanic.modelEngineID)?.mainHitbox != null) return null

        val baseLoc = baseEntity.location
        // Once computed for a UUID, the cached array is returned unchanged on later calls.
        return IFurniturePacketManager.interactionHitboxPacketMap.computeIfAbsent(baseEntity.uniqueId) { uuid ->
            val entityIds = IFurniturePacketManager.interactionHitboxIdMap[uuid]
                ?.entityIds
                ?: FurnitureSubEntity(
                    mechanic,
                    baseEntity,
                    IntArrayList(interactionHitboxes.size).apply {
                        // One fresh entity ID per hitbox, stored with the sub-entity so later
                        // builds reuse the same IDs.
                        repeat(interactionHitboxes.size) { add(Entity.nextEntityId()) }
                    },
                    interactionHitboxes.mapTo(ObjectArrayList()) { hitbox ->
                        hitbox.boundingBox(baseLoc.toCenterLocation().add(hitbox.offset(baseEntity.yaw)))
                    }
                ).apply { IFurniturePacketManager.interactionHitboxIdMap[uuid] = this }.entityIds

            // Tops up a stored ID list that is shorter than the hitbox list, e.g. 3 hitboxes and 1
            // stored ID add 2; a longer list adds none and its extra IDs go unused.
            repeat(interactionHitboxes.size - entityIds.size) { entityIds.add(Entity.nextEntityId()) }
            interactionHitboxes.mapIndexed { index, hitbox ->
                val entityId = entityIds.getInt(index)
                // E.g. base at y 64.0: centre 64.5, minus 0.5 gives 64.0, then a y translation of
                // 0.5 gives 64.5 before the hitbox offset.
                val loc = baseLoc.toCenterLocation()
                    .subtract(0.0, 0.5, 0.0)
                    .apply {
                        // With a fixed transform the z translation is used instead, negated when
                        // the location's pitch is exactly 90.
                        y += if (mechanic.properties.isFixedTransform)
                            baseEntity.transformation.translation.z.let { if (pitch == 90f) -it else it }
                        else baseEntity.transformation.translation.y
                    }.add(hitbox.offset(baseLoc.yaw))

                // Each entry pairs a spawn packet with a random UUID and a metadata packet
                // carrying the hitbox width and height.
                FurnitureEntityHitboxPacket(
                    entityId,
                    PacketPlayOutSpawnEntity(
                        entityId,
                        UUID.randomUUID(),
                        loc.x(), loc.y(), loc.z(), loc.pitch, loc.yaw,
                        EntityTypes.ac, 1, Vec3D.b, 0.0
                    ),
                    PacketPlayOutEntityMetadata(
                        entityId,
                        ObjectArrayList.of<DataWatcher.b<*>>(
                            DataWatcher.b(8, DataWatcherRegistry.d, hitbox.width),
                            DataWatcher.b(9, DataWatcherRegistry.d, hitbox.height),
                        )
                    )
                )
            }.toTypedArray<IFurniturePacket>()
        }
    }
}
