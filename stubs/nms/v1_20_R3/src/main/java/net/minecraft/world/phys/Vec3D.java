// Stand-in for the server's Vec3D (Mojang: Vec3): a vector; b is zero.
package net.minecraft.world.phys;

public record Vec3D(double c, double d, double e) {
    public static final Vec3D b = new Vec3D(0, 0, 0);
}
