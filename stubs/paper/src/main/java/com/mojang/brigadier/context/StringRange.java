// Stand-in for Brigadier's StringRange: the span of the input a suggestion replaces.
package com.mojang.brigadier.context;

/**
 * Lacks Brigadier's equals and hashCode, so two equal spans compare unequal here.
 */
public final class StringRange {
    private final int start, end;

    public StringRange(int start, int end) { this.start = start; this.end = end; }

    public static StringRange between(int start, int end) { return new StringRange(start, end); }
    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean isEmpty() { return start == end; }
    @Override public String toString() { return "[" + start + "," + end + ")"; }
}
