// Stand-in for CraftBukkit's CraftBlockData: Bukkit block data with the server's block state behind it. The host's block data are not these.
package org.bukkit.craftbukkit.v1_20_R3.block.data;

import net.minecraft.world.level.block.state.IBlockData;

public abstract class CraftBlockData {
    public abstract IBlockData getState();
}
