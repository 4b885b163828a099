// Stand-in for Bukkit's BoundingBox: an axis-aligned box between two corners.
package org.bukkit.util;

public class BoundingBox {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    /** A box grown along [direction] by [expansion] times each of its components: towards the negative side where one is negative. */
    public BoundingBox expand(Vector direction, double expansion) {
        double dx = direction.getX() * expansion, dy = direction.getY() * expansion, dz = direction.getZ() * expansion;
        return new BoundingBox(minX + Math.min(dx, 0), minY + Math.min(dy, 0), minZ + Math.min(dz, 0),
            maxX + Math.max(dx, 0), maxY + Math.max(dy, 0), maxZ + Math.max(dz, 0));
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }
}
