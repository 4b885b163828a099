// Stand-in for the server's AttributeMap: an entity's attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeMap {
    private final List<AttributeInstance> attributes = new ArrayList<>();

    public Collection<AttributeInstance> getSyncableAttributes() { return attributes; }
}
