// Stand-in for the server's AxisAlignedBB (Mojang: AABB): an axis-aligned box; a() of a size about a centre, b(v) stretched towards v, g(n) grown by n, b(from, to) where a segment enters it.
package net.minecraft.world.phys;

import java.util.Optional;

public record AxisAlignedBB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public static AxisAlignedBB a(Vec3D center, double width, double height, double depth) {
        return new AxisAlignedBB(center.c() - width / 2, center.d() - height / 2, center.e() - depth / 2, center.c() + width / 2, center.d() + height / 2, center.e() + depth / 2);
    }

    public AxisAlignedBB b(Vec3D v) {
        return new AxisAlignedBB(Math.min(minX, minX + v.c()), Math.min(minY, minY + v.d()), Math.min(minZ, minZ + v.e()), Math.max(maxX, maxX + v.c()), Math.max(maxY, maxY + v.d()), Math.max(maxZ, maxZ + v.e()));
    }

    public AxisAlignedBB g(double amount) { return new AxisAlignedBB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount); }

    /**
     * A point lying on a max face counts as inside here. The server's box leaves out its max
     * bounds (x < maxX, and the same for y and z), so results can differ at the edges.
     */
    public boolean contains(double x, double y, double z) { return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ; }

    public Optional<Vec3D> b(Vec3D from, Vec3D to) {
        double tMin = 0, tMax = 1;
        double[] o = {from.c(), from.d(), from.e()}, d = {to.c() - from.c(), to.d() - from.d(), to.e() - from.e()}, lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Optional.empty();
        }
        return Optional.of(new Vec3D(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin));
    }
}
