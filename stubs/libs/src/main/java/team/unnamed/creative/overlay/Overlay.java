// Stand-in for the resource-pack library team.unnamed.creative: an overlay, a container kept in its own directory of the pack.
package team.unnamed.creative.overlay;

public interface Overlay extends ResourceContainer {
    String directory();

    static Overlay overlay(String directory) {
        return new OverlayImpl(directory);
    }
}

final class OverlayImpl extends ResourceContainerImpl implements Overlay {
    private final String directory;

    OverlayImpl(String directory) {
        this.directory = directory;
    }

    @Override public String directory() { return directory; }

    @Override public String toString() { return "Overlay(" + directory + ")"; }
}
