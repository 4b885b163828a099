// Stand-in for the server's Entity: id aj(), uuid cw(), type ai(), level dL(), position dr()/dt()/dx() set by a_(), rotation dE() (pitch) and dC() (yaw) set by a(), head yaw aW, data an(), passengers, tick l().
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = nextEntityId();
    private final UUID uuid = UUID.randomUUID();
    private final EntityTypes<?> type;
    private final World level;
    private final DataWatcher entityData = new DataWatcher();
    private final List<Entity> passengers = new ArrayList<>();
    private double x, y, z;
    private float xRot, yRot;
    private boolean onGround, shiftKeyDown, invisible;
    private byte sharedFlags;
    public double aW;
    public boolean persist = true;
    public boolean persistentInvisibility;
    protected org.bukkit.entity.Entity bukkitEntity;

    public Entity(EntityTypes<?> type, World level) {
        this.type = type;
        this.level = level;
    }

    public static int nextEntityId() { return ENTITY_COUNTER.incrementAndGet(); }

    public int aj() { return id; }

    public UUID cw() { return uuid; }

    public EntityTypes<?> ai() { return type; }

    public World dL() { return level; }

    public DataWatcher an() { return entityData; }

    public double dr() { return x; }

    public double dt() { return y; }

    public double dx() { return z; }

    public float dE() { return xRot; }

    public float dC() { return yRot; }

    /** The velocity; the stand-in's entities stand still. */
    public Vec3D dp() { return Vec3D.b; }

    public void a_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void a(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Where a player's eyes are. */
    public Vec3D bk() { return new Vec3D(x, y + 1.62, z); }

    /** The unit vector of a look at the given pitch and yaw. */
    public Vec3D j(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3D(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Where it looks. */
    public Vec3D bC() { return j(xRot, yRot); }

    /** Its box: 0.6 wide and dZ() high, standing at its position. */
    public AxisAlignedBB cH() { return new AxisAlignedBB(x - 0.3, y, z - 0.3, x + 0.3, y + dZ(), z + 0.3); }

    /** Sets whether it stands on the ground. */
    public void c(boolean onGround) { this.onGround = onGround; }

    /** Sets and tells whether it crouches. */
    public void i(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean cc() { return shiftKeyDown; }

    /** Sets whether it is invisible. */
    public void j(boolean invisible) { this.invisible = invisible; }

    /** Sets one of the shared flags (5: invisible). */
    public void b(int flag, boolean value) { sharedFlags = (byte) (value ? sharedFlags | 1 << flag : sharedFlags & ~(1 << flag)); }

    /** Its height. */
    public float dZ() { return 1.8f; }

    /** Adds a passenger. */
    protected void o(Entity passenger) { passengers.add(passenger); }

    /** Removes a passenger; false when it was not riding. */
    protected boolean d(Entity passenger, boolean suppressCancellation) { return passengers.remove(passenger); }

    /** Moves it to where it dismounts. */
    public void n(double x, double y, double z) { a_(x, y, z); }

    /** Whether riders dismount under water. */
    public boolean dK() { return true; }

    /** One game tick. */
    public void l() {}

    public org.bukkit.entity.Entity getBukkitEntity() {
        if (bukkitEntity == null) bukkitEntity = new CraftEntity(this);
        return bukkitEntity;
    }
}
