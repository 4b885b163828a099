// Stand-in for the server's Vec3D (Mojang: Vec3): a vector c, d, e; b is zero.
package net.minecraft.world.phys;

public record Vec3D(double c, double d, double e) {
    public static final Vec3D b = new Vec3D(0, 0, 0);

    /** The sum with another vector. */
    public Vec3D e(Vec3D other) { return new Vec3D(c + other.c, d + other.d, e + other.e); }

    /** This vector scaled. */
    public Vec3D a(double factor) { return new Vec3D(c * factor, d * factor, e * factor); }

    /** The squared distance to another point. */
    public double g(Vec3D other) { return (c - other.c) * (c - other.c) + (d - other.d) * (d - other.d) + (e - other.e) * (e - other.e); }
}
