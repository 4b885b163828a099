// Stand-in for CraftBukkit's CraftPersistentDataContainer: persistent data as NBT tags. The host's containers are not these.
package org.bukkit.craftbukkit.persistence;

import java.util.Map;
import net.minecraft.nbt.Tag;

public abstract class CraftPersistentDataContainer {
    public abstract Map<String, Tag> getTagsCloned();

    public abstract void clear();

    public abstract void putAll(Map<String, Tag> tags);
}
