// Stand-in for the resource-pack library team.unnamed.creative: a source adding every texture in a directory, with a sprite-key prefix.
package team.unnamed.creative.atlas;

import java.util.Objects;

public final class DirectoryAtlasSource implements AtlasSource {
    private final String source;
    private final String prefix;

    public DirectoryAtlasSource(String source, String prefix) {
        this.source = source;
        this.prefix = prefix;
    }

    public String source() { return source; }
    public String prefix() { return prefix; }

    @Override public boolean equals(Object o) { return o instanceof DirectoryAtlasSource other && Objects.equals(source, other.source) && Objects.equals(prefix, other.prefix); }
    @Override public int hashCode() { return Objects.hash(source, prefix); }
    @Override public String toString() { return "DirectoryAtlasSource[" + "source=" + source + ", " + "prefix=" + prefix + "]"; }
}
