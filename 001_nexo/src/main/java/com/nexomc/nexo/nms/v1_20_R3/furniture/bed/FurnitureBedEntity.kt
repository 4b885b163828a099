/*
 * Sets up a server-side Interaction entity for a furniture bed whose visible part is the given
 * ItemDisplay. persist is false, so the entity is kept out of saves. spawn places the entity, tags
 * its Bukkit view with the furniture item ID and its cw() UUID, and returns that same UUID. When o
 * receives a Player, the entity remembers the player and spawns a FurnitureBedPacket for them. A
 * successful d removes that packet, and l refreshes it while it exists.
 */
package com.nexomc.nexo.nms.v1_20_R3.furniture.bed

import com.nexomc.libs.morepersistentdatatypes.DataType
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.nexomc.nexo.mechanics.furniture.bed.FurnitureBed
import com.nexomc.nexo.mechanics.furniture.bed.IFurnitureBedEntity
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityTypes
import net.minecraft.world.entity.Interaction
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.persistence.PersistentDataType
import java.util.UUID

class FurnitureBedEntity(val baseEntity: ItemDisplay, val mechanic: FurnitureMechanic, val bed: FurnitureBed) :
    Interaction(EntityTypes.ac, (baseEntity.world as CraftWorld).handle), IFurnitureBedEntity {

    init {
        persist = false
        a(0.1f)
        b(0.1f)
    }

    private var seatPlayer: Player? = null
    private var bedPacket: FurnitureBedPacket? = null

    override fun spawn(location: Location): UUID {
        a_(location.x, location.y, location.z)

        val world = location.world as CraftWorld
        world.handle.b(this)

        getBukkitEntity().persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, mechanic.itemID)
        // BED_KEY holds the same cw() value that spawn returns.
        getBukkitEntity().persistentDataContainer.set(FurnitureBed.BED_KEY, DataType.UUID, cw())

        return cw()
    }

    override fun o(passenger: Entity) {
        // Non-player entities return before super.o, so they get neither the parent handling nor a
        // bed packet.
        val player = passenger.getBukkitEntity() as? Player ?: return
        super.o(passenger)
        seatPlayer = player

        val packet = FurnitureBedPacket(player, baseEntity, this, bed)
        packet.spawn()
        bedPacket = packet
    }

    override fun d(passenger: Entity, suppressCancellation: Boolean): Boolean {
        // When the parent refuses, the bed packet stays in place and false is passed on.
        if (!super.d(passenger, suppressCancellation)) return false

        n(dr(), dt(), dx())

        // This is a safe call, because o may not have received a player, or the packet may already
        // be gone.
        bedPacket?.remove()
        bedPacket = null
        return true
    }

    override fun l() {
        // Keeps the sleeping pose packet in sync with the occupant
        bedPacket?.refresh()
    }

    override fun dK(): Boolean {
        return false
    }
}
