// Stand-in for the server's MenuType: a kind of container screen.
package net.minecraft.world.inventory;

public record MenuType<T>(String id) {}
