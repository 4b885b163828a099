// Stand-in for the resource-pack library team.unnamed.creative: the "pack" section of pack.mcmeta.
package team.unnamed.creative.metadata.pack;

import net.kyori.adventure.text.Component;

public record PackMeta(PackFormat formats, Component description) {
    public static PackMeta of(PackFormat formats, Component description) {
        return new PackMeta(formats, description);
    }
}
