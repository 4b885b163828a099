// Stand-in for the server's AABB: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

/**
 * The record keeps the corners as given, while the server's AABB sorts each axis so that min never
 * exceeds max.
 */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public static AABB ofSize(Vec3 center, double width, double height, double depth) {
        return new AABB(center.x - width / 2, center.y - height / 2, center.z - depth / 2, center.x + width / 2, center.y + height / 2, center.z + depth / 2);
    }

    public AABB expandTowards(Vec3 vector) {
        return new AABB(Math.min(minX, minX + vector.x), Math.min(minY, minY + vector.y), Math.min(minZ, minZ + vector.z), Math.max(maxX, maxX + vector.x), Math.max(maxY, maxY + vector.y), Math.max(maxZ, maxZ + vector.z));
    }

    public AABB inflate(double amount) { return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount); }

    /** Where the segment from one point to the other first enters the box. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double tMin = 0, tMax = 1;
        double[] f = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z}, lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (f[i] < lo[i] || f[i] > hi[i]) return Optional.empty();
                continue;
            }
            double t1 = (lo[i] - f[i]) / d[i], t2 = (hi[i] - f[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Optional.empty();
        }
        return Optional.of(new Vec3(from.x + d[0] * tMin, from.y + d[1] * tMin, from.z + d[2] * tMin));
    }
}
