// Stand-in for CraftBukkit's CraftBlock: a Bukkit block with the server's block state behind it. The host's blocks are not these.
package org.bukkit.craftbukkit.block;

import net.minecraft.world.level.block.state.BlockState;

public abstract class CraftBlock {
    public abstract BlockState getNMS();
}
