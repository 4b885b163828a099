// Stand-in for Bukkit's Location: a world and a position with yaw and pitch.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Returns the held world as is, unlike Bukkit, which holds it weakly and throws
     * IllegalArgumentException once it has been unloaded.
     */
    public World getWorld() { return world; }

    public boolean isWorldLoaded() { return world != null && Bukkit.getWorld(world.getUID()) == world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }

    public void setWorld(World world) { this.world = world; }

    public void setX(double x) { this.x = x; }

    public void setY(double y) { this.y = y; }

    public void setZ(double z) { this.z = z; }

    public void setYaw(float yaw) { this.yaw = yaw; }

    public void setPitch(float pitch) { this.pitch = pitch; }

    /** [yaw] brought into -180 (inclusive) to 180 (exclusive). */
    public static float normalizeYaw(float yaw) {
        yaw %= 360f;
        if (yaw >= 180f) yaw -= 360f;
        else if (yaw < -180f) yaw += 360f;
        return yaw;
    }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    /** Moves this location and returns it. */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location add(Vector vector) { return add(vector.getX(), vector.getY(), vector.getZ()); }

    /** Moves this location back and returns it. */
    public Location subtract(double x, double y, double z) { return add(-x, -y, -z); }

    /**
     * Ignores the worlds, unlike Bukkit, which throws IllegalArgumentException for a null
     * location, a null world or two different worlds.
     */
    public double distanceSquared(Location other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    /** A copy at the block's corner, with this yaw and pitch. */
    /** The unit vector the yaw and pitch look along. */
    public org.bukkit.util.Vector getDirection() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch), xz = Math.cos(pitchRad);
        return new org.bukkit.util.Vector(-xz * Math.sin(yawRad), -Math.sin(pitchRad), xz * Math.cos(yawRad));
    }

    public org.bukkit.util.Vector toVector() { return new org.bukkit.util.Vector(x, y, z); }

    public Location toBlockLocation() { return new Location(world, getBlockX(), getBlockY(), getBlockZ(), yaw, pitch); }

    /** A copy at the block's centre, with this yaw and pitch. */
    public Location toCenterLocation() { return toBlockLocation().add(0.5, 0.5, 0.5); }

    /** Sets this location's yaw and pitch and returns it. */
    public Location setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        return this;
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    /**
     * Compares with ==, so 0.0 equals -0.0 and NaN never matches, unlike Bukkit, which compares
     * bit patterns.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
    }

    @Override public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
