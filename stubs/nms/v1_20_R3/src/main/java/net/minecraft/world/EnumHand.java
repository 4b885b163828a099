// Stand-in for the server's EnumHand (Mojang: InteractionHand): a: main hand, b: off hand.
package net.minecraft.world;

public enum EnumHand { a, b }
