/*
 * Draws a thrown trident as an item display entity that follows it every tick, showing the
 * trident's pickup item with the mechanic's configured transform. The display has zero size and is
 * not persistent. spawn sets its position and rotation and adds it to the world. Each tick copies
 * the trident's position, rebuilds the rotation from the trident's yaw and pitch plus the
 * mechanic's extra rotation, and discards the display once the trident is removed. While the
 * trident is in water and not stuck in the ground, bubble particles trail behind it.
 */
package com.nexomc.nexo.nms.v1_21_R3.items

import com.mojang.math.Transformation
import com.nexomc.nexo.mechanics.trident.ICustomTridentEntity
import com.nexomc.nexo.mechanics.trident.TridentMechanic
import com.nexomc.nexo.utils.getRadians
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.world.entity.Display
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.projectile.ThrownTrident
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.phys.Vec3
import org.bukkit.Location
import org.bukkit.Particle
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.entity.Entity
import org.joml.Matrix4f

class CustomTridentEntity(val trident: ThrownTrident, val mechanic: TridentMechanic):
    Display.ItemDisplay(EntityType.ITEM_DISPLAY, trident.level()), ICustomTridentEntity {

    init {
        persist = false
        setWidth(0F)
        setHeight(0F)
        // Each new transformation is interpolated over one tick after a one-tick delay, so the
        // per-tick rotation changes blend rather than jump.
        transformationInterpolationDuration = 1
        transformationInterpolationDelay = 1
        entityData.set(EntityDataAccessor<Int>(10, EntityDataSerializers.INT), 1)
        // The mechanic's transform is mapped to the display context with the same ordinal, so both
        // enums must keep the same order.
        setItemTransform(ItemDisplayContext.BY_ID.apply(mechanic.transform.ordinal))
        // Shows the item the trident gives back when it is picked up.
        setItemStack(trident.pickupItem)
    }

    override fun spawn(location: Location): Entity {
        // Position and rotation are set before the entity is added, so it first appears already
        // lined up with the trident.
        setPosRaw(location.x, location.y, location.z)
        setRotations()

        val world = location.world as CraftWorld
        world.handle.addFreshEntity(this)

        return bukkitEntity
    }

    override fun tick() {
        super.tick()
        // The display is discarded together with the trident it follows.
        if (trident.isRemoved) this.remove(RemovalReason.DISCARDED)
        setPosRaw(trident.x, trident.y, trident.z)
        setRotations()

        if (!trident.inGround && trident.isInWater) addBubbleParticles(trident.position())
    }

    private fun addBubbleParticles(pos: Vec3) {
        // Four bubbles trail behind at 0.25, 0.5, 0.75 and 1.0 times the trident's deltaMovement.
        // A velocity of (0, 0, 2) places them 0.5, 1, 1.5 and 2 blocks back on z.
        for (i in 1..<5) {
            val offsetX = trident.deltaMovement.x * 0.25 * i
            val offsetY = trident.deltaMovement.y * 0.25 * i
            val offsetZ = trident.deltaMovement.z * 0.25 * i
            level().world.spawnParticle(Particle.BUBBLE, pos.x - offsetX, pos.y - offsetY, pos.z - offsetZ, 1, trident.deltaMovement.x, trident.deltaMovement.y, trident.deltaMovement.z, 0.0)
        }
    }

    private fun setRotations() {
        // The trident's yaw plus the configured y rotation turns the display about the vertical
        // axis.
        val rotateY = Matrix4f().rotateY(trident.yRot.plus(mechanic.rotation.y).getRadians())
        // Pitch plus the configured x rotation is negated before it becomes the x rotation.
        val rotateXNeg = Matrix4f().rotateX(-trident.xRot.plus(mechanic.rotation.x).getRadians())

        // The product is yaw times pitch, so a vector is tilted by the pitch first and then turned
        // by the yaw.
        transformation = Transformation(rotateY.mul(rotateXNeg))
    }

    override fun dismountsUnderwater(): Boolean {
        // Returning false keeps a rider mounted while underwater.
        return false
    }
}
