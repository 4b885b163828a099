// Stand-in for the resource-pack library team.unnamed.creative: one entry of the "overlays" section of pack.mcmeta.
package team.unnamed.creative.metadata.overlays;

import team.unnamed.creative.metadata.pack.PackFormat;

public record OverlayEntry(String directory, PackFormat formats) {
    public static OverlayEntry of(String directory, PackFormat formats) {
        return new OverlayEntry(directory, formats);
    }
}
