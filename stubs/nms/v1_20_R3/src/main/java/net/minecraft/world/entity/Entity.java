// Stand-in for the server's Entity: id aj(), level dL(), position dr()/dt()/dx() set by a_(), rotation dE() (pitch) and dC() (yaw) set by a().
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.Vec3D;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = nextEntityId();
    private final World level;
    private double x, y, z;
    private float xRot, yRot;

    public Entity(World level) { this.level = level; }

    public static int nextEntityId() { return ENTITY_COUNTER.incrementAndGet(); }

    public int aj() { return id; }

    public World dL() { return level; }

    public double dr() { return x; }

    public double dt() { return y; }

    public double dx() { return z; }

    public float dE() { return xRot; }

    public float dC() { return yRot; }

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
}
