// Stand-in for the server's BlockPosition (Mojang: BlockPos): a block's x u(), y v(), z w().
package net.minecraft.core;

public record BlockPosition(int u, int v, int w) {}
