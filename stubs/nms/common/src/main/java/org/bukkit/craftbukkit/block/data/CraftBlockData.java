// Stand-in for CraftBukkit's CraftBlockData: Bukkit block data with the server's block state behind it, around the host's own data.
package org.bukkit.craftbukkit.block.data;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;

public class CraftBlockData implements Light {
    private final Light data;

    public CraftBlockData(BlockData data) { this.data = (Light) data; }

    /** The server's state: the block by its id, each state value as a text property. */
    public BlockState getState() {
        // The server's CraftBlockData holds a real block state; here one is rebuilt from the text
        // on each call, so every property value becomes a string.
        String text = getAsString();
        int open = text.indexOf('[');
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                values.put(new Property<>(kv[0], String.class), kv[1]);
            }
        }
        return new BlockState(new Block(open < 0 ? text : text.substring(0, open)), values);
    }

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
