// Stand-in for the resource-pack library team.unnamed.creative: a model texture slot, either a texture key or a "#name" reference to another slot.
package team.unnamed.creative.model;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

public record ModelTexture(@Nullable Key key, @Nullable String reference) {
    public static ModelTexture ofKey(Key key) {
        return new ModelTexture(key, null);
    }

    /** The reference is the slot name, without the leading '#'. */
    public static ModelTexture ofReference(String reference) {
        return new ModelTexture(null, reference);
    }
}
