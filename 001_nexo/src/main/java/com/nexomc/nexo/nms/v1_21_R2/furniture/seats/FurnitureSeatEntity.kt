/*
 * Spawns a small interaction entity at a furniture seat so players can ride it, and switches the
 * furniture's barrier hitbox packets for a player as they mount and dismount. spawn places it at
 * the display's location plus the display's translation plus the seat offset for the display's
 * yaw. It then adds the entity to the world and tags it with the furniture item ID and its own
 * UUID. Mounting hides the barrier for that player after a delay. A successful dismount sends the
 * barrier again.
 */
package com.nexomc.nexo.nms.v1_21_R2.furniture.seats

import com.nexomc.libs.morepersistentdatatypes.DataType
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.seats.FurnitureSeat
import com.nexomc.nexo.mechanics.furniture.seats.IFurnitureSeatEntity
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.add
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Interaction
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.persistence.PersistentDataType

class FurnitureSeatEntity(override val baseEntity: ItemDisplay, override val mechanic: FurnitureMechanic, override val seat: FurnitureSeat) :
    Interaction(EntityType.INTERACTION, (baseEntity.world as CraftWorld).handle), IFurnitureSeatEntity {

    init {
        // persist false means the seat is not saved with the chunk.
        persist = false
        setWidth(0.1f)
        setHeight(0.1f)
    }

    override fun spawn(): org.bukkit.entity.Interaction {
        val location = baseEntity.location.add(baseEntity.transformation.translation).add(seat.offset(baseEntity.yaw))
        setPos(location.x, location.y, location.z)

        val world = location.world as CraftWorld
        world.handle.addFreshEntity(this)

        // The tags are written after addFreshEntity, on the Bukkit view of this entity. They mark
        // it with the furniture item ID and this entity's UUID.
        bukkitEntity.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, mechanic.itemID)
        bukkitEntity.persistentDataContainer.set(FurnitureSeat.SEAT_KEY, DataType.UUID, uuid)

        return bukkitEntity as org.bukkit.entity.Interaction
    }

    override fun addPassenger(passenger: Entity) {
        super.addPassenger(passenger)
        // Only player passengers get the packet change. For any other entity, nothing happens
        // after super.addPassenger.
        val player = (passenger as? ServerPlayer)?.bukkitEntity as? Player ?: return
        // Hide the barrier hitbox from the seated player once they are mounted
        SchedulerUtils.runTaskLater(4) {
            FurnitureFactory.instance()?.packetManager()?.removeBarrierHitboxPacket(baseEntity, mechanic, player)
        }
    }

    override fun removePassenger(passenger: Entity, suppressCancellation: Boolean): Boolean {
        // The barrier is sent again only when the vanilla removal succeeded. A non-player
        // passenger still gets true.
        if (!super.removePassenger(passenger, suppressCancellation)) return false
        val player = (passenger as? ServerPlayer)?.bukkitEntity as? Player ?: return true
        FurnitureFactory.instance()?.packetManager()?.sendBarrierHitboxPacket(baseEntity, mechanic, player)
        return true
    }

    override fun getDismountLocationForPassenger(passenger: LivingEntity): Vec3 {
        // Riders are placed one block above the seat's position. A seat at y 64.2 drops them at y
        // 65.2.
        return Vec3(x, y + 1,z)
    }
}
