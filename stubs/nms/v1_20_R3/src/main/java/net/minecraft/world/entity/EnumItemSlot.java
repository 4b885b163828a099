// Stand-in for the server's EnumItemSlot (Mojang: EquipmentSlot): a: main hand, b: off hand, c-f: feet to head.
package net.minecraft.world.entity;

public enum EnumItemSlot { a, b, c, d, e, f }
