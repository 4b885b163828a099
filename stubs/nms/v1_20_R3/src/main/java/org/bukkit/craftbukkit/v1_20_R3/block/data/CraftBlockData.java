// Stand-in for CraftBukkit's CraftBlockData: Bukkit block data with the server's block state behind it, around the host's own data.
package org.bukkit.craftbukkit.v1_20_R3.block.data;

import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;

public class CraftBlockData implements Light {
    private final Light data;

    public CraftBlockData(BlockData data) { this.data = (Light) data; }

    /** The server's state, named by the data's text form. */
    public IBlockData getState() { return new IBlockData(getAsString(), getMaterial().isAir(), null); }

    @Override public Material getMaterial() { return data.getMaterial(); }

    @Override public String getAsString() { return data.getAsString(); }

    @Override public CraftBlockData clone() { return new CraftBlockData(data.clone()); }

    @Override public int getLevel() { return data.getLevel(); }

    @Override public void setLevel(int level) { data.setLevel(level); }

    @Override public boolean isWaterlogged() { return data.isWaterlogged(); }

    @Override public void setWaterlogged(boolean waterlogged) { data.setWaterlogged(waterlogged); }

    @Override public boolean equals(Object o) { return o instanceof CraftBlockData other && data.equals(other.data); }

    @Override public int hashCode() { return data.hashCode(); }

    @Override public String toString() { return data.toString(); }
}
