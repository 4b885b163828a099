/*
 * Sends furniture packets for this server version and finds which furniture a player is aiming at.
 * The packets cover base metadata, hitbox entities, barrier blocks, lights and a placement
 * preview. Most send or remove methods come in pairs: one builds a single packet and sends it to
 * every player in baseEntity.trackedBy, and the other sends a fresh packet to one given player.
 * The all-tracker removals also drop the base entity's entries, keyed by its UUID, from the shared
 * maps on IFurniturePacketManager, while the one-player removals leave those maps alone. Target
 * lookup first steps along the look ray against barrier block locations, then falls back to
 * ray-box tests on nearby item displays.
 */
package com.nexomc.nexo.nms.v1_21_R1.furniture

import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.IFurniturePacketManager
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreview
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.objects.ObjectArrayList
import kotlin.jvm.optionals.getOrNull
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.protocol.game.ClientboundBundlePacket
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity as NmsEntity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.Entity
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import java.util.UUID

class FurniturePacketManager: IFurniturePacketManager {

    override fun getEntity(entityId: Int): Entity? {
        // Searches each loaded world in turn and returns the first entity with that id, or null
        // when no world has one.
        return Bukkit.getWorlds().firstNotNullOfOrNull { (it as CraftWorld).handle.getEntity(entityId)?.bukkitEntity }
    }

    private fun Player.sendPacket(packet: Packet<*>) {
        (this as CraftPlayer).handle.connection.send(packet)
    }

    override fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        // One packet instance is shared by all trackers, and players not tracking the base entity
        // receive nothing.
        val packet = ClientboundFurnitureBasePacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendFurnitureMetadataPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundFurnitureBasePacket(baseEntity, mechanic))
    }

    override fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundEntityHitboxPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundEntityHitboxPacket(baseEntity, mechanic))
    }

    override fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val uuid = baseEntity.uniqueId
        // Either map may lack the UUID and then adds no ids, so with both absent an empty removal
        // packet is still sent.
        val interactionsHitbox = IFurniturePacketManager.interactionHitboxIdMap[uuid]
        val shulkerHitbox = IFurniturePacketManager.shulkerHitboxIdMap[uuid]
        val removePacket = ClientboundRemoveEntitiesPacket(IntArrayList().apply {
            interactionsHitbox?.entityIds?.let { addAll(it) }
            shulkerHitbox?.entityIds?.let { addAll(it) }
        })
        // The ids were read from the maps before this point, so sending must come before the
        // removals below; clearing the maps first would leave later removals with no ids to send.
        baseEntity.trackedBy.forEach { it.sendPacket(removePacket) }
        IFurniturePacketManager.interactionHitboxIdMap.remove(uuid)
        IFurniturePacketManager.shulkerHitboxIdMap.remove(uuid)
        IFurniturePacketManager.interactionHitboxPacketMap.remove(uuid)
        IFurniturePacketManager.shulkerHitboxPacketMap.remove(uuid)
    }

    override fun removeHitboxEntityPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        // The shared maps are only read here, so other players keep their hitboxes and this can be
        // called once per player.
        val entityIds = IntArrayList().apply {
            IFurniturePacketManager.interactionHitboxIdMap[baseEntity.uniqueId]?.entityIds?.let { addAll(it) }
            IFurniturePacketManager.shulkerHitboxIdMap[baseEntity.uniqueId]?.entityIds?.let { addAll(it) }
        }
        player.sendPacket(
            ClientboundRemoveEntitiesPacket(
                entityIds
            )
        )
    }

    override fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundSendBarrierHitboxPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }

    override fun sendBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundSendBarrierHitboxPacket(baseEntity, mechanic))
    }

    override fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundRemoveBarrierHitboxPacket(baseEntity, mechanic)
        // When no player tracks the base entity, the packet goes to online players for whom canSee
        // is true; the light removal below has no such fallback.
        baseEntity.trackedBy.ifEmpty { Bukkit.getOnlinePlayers().filter { it.canSee(baseEntity) } }
            .forEach { it.sendPacket(packet) }
        // findTargetFurnitureHitbox reads barrierHitboxLocationMap, so once this entry is gone the
        // ray no longer matches this entity's barriers there.
        IFurniturePacketManager.barrierHitboxPositionMap.remove(baseEntity.uniqueId)
        IFurniturePacketManager.barrierHitboxLocationMap.remove(baseEntity.uniqueId)
    }

    override fun removeBarrierHitboxPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundRemoveBarrierHitboxPacket(baseEntity, mechanic))
    }

    override fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundSendFurnitureLightsPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
    }


    override fun sendLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundSendFurnitureLightsPacket(baseEntity, mechanic))
    }

    override fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic) {
        val packet = ClientboundRemoveFurnitureLightsPacket(baseEntity, mechanic)
        baseEntity.trackedBy.forEach { it.sendPacket(packet) }
        IFurniturePacketManager.lightPositionMap.remove(baseEntity.uniqueId)
        IFurniturePacketManager.lightLocationMap.remove(baseEntity.uniqueId)
    }

    override fun removeLightMechanicPacket(baseEntity: ItemDisplay, mechanic: FurnitureMechanic, player: Player) {
        player.sendPacket(ClientboundRemoveFurnitureLightsPacket(baseEntity, mechanic))
    }

    override fun sendFurniturePreviewPacket(preview: FurniturePreview, spawn: Boolean) {
        // Sends nothing when the preview has no state or no item.
        val state = preview.state ?: return
        val item = preview.item ?: return
        // A new id is drawn only on spawn; later calls reuse the stored id, so the removal below
        // drops the previous display before the same id is added again.
        if (spawn) preview.entityId = NmsEntity.nextEntityId()
        val loc = state.location
        // The colour is written below as the glow colour in RGB form.
        val color = if (state.placeable) FurniturePreview.PLACEABLE_COLOR else FurniturePreview.BLOCKED_COLOR
        // Each move sends the display anew, as the hitbox entities are sent: remove, add, then its data.
        preview.player.sendPacket(ClientboundBundlePacket(listOf<Packet<ClientGamePacketListener>>(
            ClientboundRemoveEntitiesPacket(preview.entityId),
            ClientboundAddEntityPacket(preview.entityId, UUID.randomUUID(), loc.x, loc.y, loc.z, loc.pitch, loc.yaw, EntityType.ITEM_DISPLAY, 0, Vec3.ZERO, 0.0),
            ClientboundSetEntityDataPacket(preview.entityId, listOf<SynchedEntityData.DataValue<*>>(
                // Glowing, in the placeable or blocked colour
                SynchedEntityData.DataValue(0, EntityDataSerializers.BYTE, 0x40.toByte()),
                SynchedEntityData.DataValue(11, EntityDataSerializers.VECTOR3, state.translation),
                SynchedEntityData.DataValue(12, EntityDataSerializers.VECTOR3, state.mechanic.properties.scale),
                SynchedEntityData.DataValue(22, EntityDataSerializers.INT, color.asRGB()),
                SynchedEntityData.DataValue(23, EntityDataSerializers.ITEM_STACK, CraftItemStack.asNMSCopy(item)),
                SynchedEntityData.DataValue(24, EntityDataSerializers.BYTE, state.mechanic.properties.displayTransform.ordinal.toByte()),
            )),
        )))
    }

    override fun removeFurniturePreviewPacket(preview: FurniturePreview) {
        // Removes the id stored by the last send; the id itself is kept on the preview.
        preview.player.sendPacket(ClientboundRemoveEntitiesPacket(preview.entityId))
    }

    override fun findTargetFurnitureHitbox(player: Player): ItemDisplay? {
        // Reach of 5 blocks, used both for the stepped barrier points and for the clip segment
        // from eye to endPosition.
        val maxReachDistance = 5.0
        val nmsPlayer = (player as CraftPlayer).handle
        val eyePosition = nmsPlayer.getEyePosition(1.0f)
        val direction = nmsPlayer.lookAngle
        val endPosition = eyePosition.add(direction.scale(maxReachDistance))

        val raycastPoints = generateRaycastPoints(eyePosition, direction, maxReachDistance, player.world)
        // Barrier locations of all entities are flattened into one list, and ray points match them
        // by Location equality; both sides are block locations.
        val barrierHitboxes = IFurniturePacketManager.barrierHitboxLocationMap.values.toTypedArray().flatten()
        // The return inside let ends the method at the first matching point, so it returns null
        // without trying the entity search when the entity is missing or is not an ItemDisplay.
        raycastPoints
            .firstOrNull { it in barrierHitboxes }
            ?.let { hitblock ->
                return IFurniturePacketManager.barrierHitboxLocationMap
                    .entries.firstOrNull { hitblock in it.value }?.key
                    ?.let { Bukkit.getEntity(it) } as? ItemDisplay
            }

        // The player's box is stretched 5 blocks along the look direction and grown by 1 on every
        // side, so displays just beside the ray are still checked.
        val searchBox = nmsPlayer.boundingBox
            .expandTowards(direction.scale(maxReachDistance))
            .inflate(1.0)
        var closestEntity: ItemDisplay? = null
        var closestDistance = Double.MAX_VALUE

        // Only item displays other than the player are fetched; displays without a furniture
        // mechanic are skipped by the null check below.
        nmsPlayer.level().getEntities(nmsPlayer, searchBox) { it.type == EntityType.ITEM_DISPLAY }
            .asSequence()
            .mapNotNull { it.bukkitEntity as? ItemDisplay }
            .forEach { display ->
                NexoFurniture.furnitureMechanic(display)?.let { mechanic ->
                    mechanic.hitbox.interactions
                        .associateWith { interaction -> display.location.add(interaction.offset(display.location.yaw)) }
                        .forEach { (interaction, hitboxLocation) ->
                            val width = interaction.width.toDouble()
                            val height = interaction.height.toDouble()
                            // The box is centred half a height above the hitbox location, with the
                            // width on both x and z; a height of 2 at y 64 spans y 64 to 66.
                            val hitBox = AABB.ofSize(
                                hitboxLocation.add(0.0, interaction.height / 2.0, 0.0).let { Vec3(it.x, it.y, it.z) },
                                width, height, width
                            )
                            // clip gives the point where the eye-to-end segment enters the box;
                            // squared distances are compared, so the nearest hit over every
                            // display wins.
                            hitBox.clip(eyePosition, endPosition).getOrNull()?.let { rayTrace ->
                                val distance = eyePosition.distanceToSqr(rayTrace)
                                if (distance < closestDistance) {
                                    closestDistance = distance
                                    closestEntity = display
                                }
                            }
                        }
                    // Barrier blocks of a display are tested only while no hit has been found yet,
                    // so after any hit, later displays' barriers are not checked.
                    if (closestEntity == null) mechanic.hitbox.barrierLocations(display.location, display.location.yaw)
                        .forEach {
                            // Each barrier box is a full block, centred in the block, so it
                            // spans 0 to 1 from the block location on every axis.
                            val hitBox = AABB.ofSize(it.add(0.5, 0.5, 0.5).let { loc -> Vec3(loc.x, loc.y, loc.z) }, 1.0, 1.0, 1.0)
                            // Uses the same nearest-hit rule as the interaction boxes, so a
                            // barrier hit replaces an earlier one only when it is closer.
                            hitBox.clip(eyePosition, endPosition).getOrNull()?.let { rayTrace ->
                                val distance = eyePosition.distanceToSqr(rayTrace)
                                if (distance < closestDistance) {
                                    closestDistance = distance
                                    closestEntity = display
                                }
                            }
                        }
                }
            }

        // Null when no box was clipped by the ray.
        return closestEntity
    }

    /**
     * Converts the ray into block locations in order from the eye outward, used to match barrier
     * blocks by equality.
     */
    private fun generateRaycastPoints(
        eyePosition: Vec3,
        direction: Vec3,
        maxDistance: Double,
        world: World
    ): ObjectArrayList<Location> {
        // With maxDistance 5.0 this takes 10 steps at 0.5 to 5.0 direction lengths, and
        // consecutive steps often fall in the same block, so the list repeats entries.
        val step = 0.5 // Distance between ray steps
        val points = ObjectArrayList<Location>()
        var currentPosition = eyePosition

        // Generate points along the ray line
        repeat((maxDistance / step).toInt()) {
            // Each step adds a half direction to the previous point, so any rounding carries
            // forward from step to step.
            currentPosition = currentPosition.add(direction.scale(step))
            points += Location(
                world,
                currentPosition.x,
                currentPosition.y,
                currentPosition.z
            ).toBlockLocation()
        }

        // Add the final point
        eyePosition.add(direction.scale(maxDistance)).let {
            // With 5.0 a whole multiple of the step, this final point equals the last stepped one,
            // giving 11 entries for 10 distances.
            points += Location(world, it.x, it.y, it.z).toBlockLocation()
        }

        return points
    }

    override fun removeAllFurniturePackets() {
        // Adds nothing to the interface's default behaviour.
        super.removeAllFurniturePackets()
    }
}
