// Stand-in for the server's BlockPropertyBedPart (Mojang: BedPart): a: head, b: foot.
package net.minecraft.world.level.block.state.properties;

public enum BlockPropertyBedPart { a, b }
