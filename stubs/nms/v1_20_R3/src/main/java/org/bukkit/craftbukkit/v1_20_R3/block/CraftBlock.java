// Stand-in for CraftBukkit's CraftBlock: a Bukkit block with the server's block state behind it. The host's blocks are not these.
package org.bukkit.craftbukkit.v1_20_R3.block;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.block.BlockFace;

public abstract class CraftBlock {
    public abstract IBlockData getNMS();

    /** The server's direction of an axis face. */
    public static EnumDirection blockFaceToNotch(BlockFace face) {
        return switch (face) {
            case DOWN -> EnumDirection.a;
            case UP -> EnumDirection.b;
            case NORTH -> EnumDirection.c;
            case SOUTH -> EnumDirection.d;
            case WEST -> EnumDirection.e;
            case EAST -> EnumDirection.f;
            default -> null;
        };
    }
}
