// Stand-in for the server's Entity: an id, a place in a level, rotation, data values and passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.bukkit.craftbukkit.entity.CraftEntity;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = nextEntityId();
    protected UUID uuid = UUID.randomUUID();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();
    private double x, y, z;
    private float xRot, yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed, glowing, invisible, inWater, onGround;
    private byte sharedFlags;
    public float yRotO;
    public boolean persist = true;
    public boolean valid;
    public boolean persistentInvisibility;
    private org.bukkit.entity.Entity bukkitEntity;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public static int nextEntityId() { return ENTITY_COUNTER.incrementAndGet(); }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public void setPosRaw(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Only stores the coordinates, while the server's setPos also moves the bounding box and chunk
     * position.
     */
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setYBodyRot(float yBodyRot) {}

    public SynchedEntityData getEntityData() { return entityData; }

    public boolean hasGlowingTag() { return glowing; }

    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    /**
     * Changes only this byte, while the server's writes these flags into entity data, and its
     * glowing and invisible setters set their bits there too.
     */
    public void setSharedFlag(int flag, boolean set) { sharedFlags = (byte) (set ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag)); }

    public boolean isInWater() { return inWater; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void remove(RemovalReason reason) {
        removed = true;
        valid = false;
        if (level != null) level.removeEntity(this);
    }

    public void tick() {}

    public void addPassenger(Entity passenger) { passengers.add(passenger); }

    public boolean removePassenger(Entity passenger, boolean suppressCancellation) { return passengers.remove(passenger); }

    public List<Entity> getPassengers() { return passengers; }

    /**
     * Does nothing here, while the server's moves the entity to that spot.
     */
    public void dismountTo(double x, double y, double z) {}

    public boolean dismountsUnderwater() { return true; }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return position(); }

    /**
     * A fixed 0.6 by 1.8 box for every type, while the server's sizes it from the entity's
     * dimensions.
     */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    /**
     * Eye height is fixed at 1.62 here, while the server's uses each entity's own eye height.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }

    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    public Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public org.bukkit.entity.Entity getBukkitEntity() {
        if (bukkitEntity == null) bukkitEntity = createBukkitEntity();
        return bukkitEntity;
    }

    /** The Bukkit view made on first use: the kind of view this entity type has. */
    protected org.bukkit.entity.Entity createBukkitEntity() { return new CraftEntity(this); }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
