// Stand-in for the server's ChunkCoordIntPair (Mojang: ChunkPos): chunk x e and z f.
package net.minecraft.world.level;

public final class ChunkCoordIntPair {
    public final int e;
    public final int f;

    public ChunkCoordIntPair(int x, int z) {
        this.e = x;
        this.f = z;
    }

    @Override public boolean equals(Object o) { return o instanceof ChunkCoordIntPair other && other.e == e && other.f == f; }

    @Override public int hashCode() { return 31 * e + f; }
}
