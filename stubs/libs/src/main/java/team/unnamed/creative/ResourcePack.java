// Stand-in for the resource-pack library team.unnamed.creative: a whole pack, its metadata and its overlays.
package team.unnamed.creative;

import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.Nullable;
import team.unnamed.creative.metadata.overlays.OverlaysMeta;
import team.unnamed.creative.metadata.pack.PackFormat;
import team.unnamed.creative.metadata.pack.PackMeta;
import team.unnamed.creative.overlay.Overlay;
import team.unnamed.creative.overlay.ResourceContainer;
import team.unnamed.creative.overlay.ResourceContainerImpl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public interface ResourcePack extends ResourceContainer {
    static ResourcePack resourcePack() {
        return new ResourcePackImpl();
    }

    @Nullable PackMeta packMeta();
    void packMeta(PackMeta meta);
    default void packMeta(PackFormat formats, Component description) {
        packMeta(PackMeta.of(formats, description));
    }
    default @Nullable PackFormat formats() {
        PackMeta meta = packMeta();
        return meta == null ? null : meta.formats();
    }

    @Nullable OverlaysMeta overlaysMeta();
    void overlaysMeta(OverlaysMeta meta);

    void overlay(Overlay overlay);
    @Nullable Overlay overlay(String directory);
    /** Live view: removing from it removes the overlay from the pack. */
    Collection<Overlay> overlays();
}

final class ResourcePackImpl extends ResourceContainerImpl implements ResourcePack {
    private PackMeta packMeta;
    private OverlaysMeta overlaysMeta;
    private final Map<String, Overlay> overlays = new LinkedHashMap<>();

    @Override public PackMeta packMeta() { return packMeta; }
    @Override public void packMeta(PackMeta meta) { this.packMeta = meta; }
    @Override public OverlaysMeta overlaysMeta() { return overlaysMeta; }
    @Override public void overlaysMeta(OverlaysMeta meta) { this.overlaysMeta = meta; }
    @Override public void overlay(Overlay overlay) { overlays.put(overlay.directory(), overlay); }
    @Override public Overlay overlay(String directory) { return overlays.get(directory); }
    @Override public Collection<Overlay> overlays() { return overlays.values(); }
}
