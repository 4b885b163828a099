// Stand-in for CraftBukkit's CraftBlockData: Bukkit block data with the server's block state behind it. The host's block data are not these.
package org.bukkit.craftbukkit.block.data;

import net.minecraft.world.level.block.state.BlockState;

public abstract class CraftBlockData {
    public abstract BlockState getState();
}
