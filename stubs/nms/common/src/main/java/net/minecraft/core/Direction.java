// Stand-in for the server's Direction: the six faces of a block.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The name before 1.21.5 of getApproximateNearest. */
    public static Direction getNearest(Vec3 vector) { return getApproximateNearest(vector); }

    /** The direction closest to the vector. */
    public static Direction getApproximateNearest(Vec3 vector) {
        Direction best = NORTH;
        // A zero vector gives DOWN in this stub, since 0 beats negative infinity; the server
        // starts just above zero, so it gives NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = vector.x * direction.x + vector.y * direction.y + vector.z * direction.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
