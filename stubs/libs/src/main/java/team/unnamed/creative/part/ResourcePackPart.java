// Stand-in for the resource-pack library team.unnamed.creative: a value that can add itself to a pack or overlay.
package team.unnamed.creative.part;

import team.unnamed.creative.overlay.ResourceContainer;

public interface ResourcePackPart {
    void addTo(ResourceContainer container);
}
