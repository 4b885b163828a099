// Stand-in for the resource-pack library team.unnamed.creative: a pack format number, major.minor, ordered.
package team.unnamed.creative.metadata.pack;

public record FormatVersion(int major, int minor) implements Comparable<FormatVersion> {
    public static FormatVersion formatVersion(int major) {
        return new FormatVersion(major, 0);
    }

    public static FormatVersion formatVersion(int major, int minor) {
        return new FormatVersion(major, minor);
    }

    @Override
    public int compareTo(FormatVersion other) {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public String toString() {
        return minor == 0 ? Integer.toString(major) : major + "." + minor;
    }
}
