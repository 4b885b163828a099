// Stand-in for the server's EnumDirection (Mojang: Direction): a: down, b: up, c: north, d: south, e: west, f: east.
package net.minecraft.core;

public enum EnumDirection { a, b, c, d, e, f }
