// Stand-in for the server's EnumDirection (Mojang: Direction): a: down, b: up, c: north, d: south, e: west, f: east; g() the opposite.
package net.minecraft.core;

public enum EnumDirection {
    a, b, c, d, e, f;

    public EnumDirection g() { return values()[ordinal() ^ 1]; }
}
