// Stand-in for the server's ClientboundUpdateAttributesPacket: an entity's attribute values.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public record ClientboundUpdateAttributesPacket(int entityId, List<AttributeInstance> attributes) implements ClientboundPacket {
    /**
     * Stores the instances themselves; the server stores per-attribute snapshots.
     */
    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) { this(entityId, List.copyOf(attributes)); }
}
