// Stand-in for the resource-pack library team.unnamed.creative: the range of pack formats a pack or overlay supports.
package team.unnamed.creative.metadata.pack;

public record PackFormat(FormatVersion min, FormatVersion max) {
    public PackFormat {
        if (min.compareTo(max) > 0) throw new IllegalArgumentException("min " + min + " is above max " + max);
    }

    public static PackFormat format(int format) {
        return format(FormatVersion.formatVersion(format), FormatVersion.formatVersion(format));
    }

    public static PackFormat format(FormatVersion min, FormatVersion max) {
        return new PackFormat(min, max);
    }
}
