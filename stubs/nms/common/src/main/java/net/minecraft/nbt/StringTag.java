// Stand-in for the server's StringTag: a text NBT value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public Tag copy() { return this; }
}
