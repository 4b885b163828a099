// Stand-in for the server's EnumInteractionResult (Mojang: InteractionResult): a: success, b: consume, c: consume partial, d: pass, e: fail.
package net.minecraft.world;

public enum EnumInteractionResult { a, b, c, d, e }
