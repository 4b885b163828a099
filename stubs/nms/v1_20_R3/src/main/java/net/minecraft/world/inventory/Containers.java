// Stand-in for the server's Containers (Mojang: MenuType): the kind of container a window shows.
package net.minecraft.world.inventory;

public final class Containers<T> {}
