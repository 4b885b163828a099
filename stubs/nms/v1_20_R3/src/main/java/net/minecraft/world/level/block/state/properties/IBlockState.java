// Stand-in for the server's IBlockState (Mojang: Property): a block state property, by name.
package net.minecraft.world.level.block.state.properties;

public record IBlockState<T extends Comparable<T>>(String name) {}
