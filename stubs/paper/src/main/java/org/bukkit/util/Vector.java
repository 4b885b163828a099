// Stand-in for Bukkit's Vector: three mutable doubles.
package org.bukkit.util;

/**
 * Only a few of Bukkit's Vector methods exist here; add, multiply, clone and the rest do not.
 */
public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(int x, int y, int z) { this((double) x, y, z); }

    public double distance(Vector other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public Vector normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        x /= length; y /= length; z /= length;
        return this;
    }

    public org.bukkit.Location toLocation(org.bukkit.World world) { return new org.bukkit.Location(world, x, y, z); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }
}
