// Stand-in for the server's NBT Tag.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
