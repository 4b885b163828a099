// Stand-in for the server's AttributeMapBase (Mojang: AttributeMap): an entity's attributes; b() those sent to clients.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.List;

public class AttributeMapBase {
    public Collection<AttributeModifiable> b() { return List.of(); }
}
