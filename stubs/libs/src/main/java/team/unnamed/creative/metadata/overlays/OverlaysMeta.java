// Stand-in for the resource-pack library team.unnamed.creative: the "overlays" section of pack.mcmeta.
package team.unnamed.creative.metadata.overlays;

import java.util.List;

public record OverlaysMeta(List<OverlayEntry> entries) {
    public OverlaysMeta {
        entries = List.copyOf(entries);
    }

    public static OverlaysMeta of(List<OverlayEntry> entries) {
        return new OverlaysMeta(entries);
    }
}
