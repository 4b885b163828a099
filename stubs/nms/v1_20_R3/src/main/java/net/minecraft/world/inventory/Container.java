// Stand-in for the server's Container (Mojang: AbstractContainerMenu): an open menu; b() sends its changes.
package net.minecraft.world.inventory;

public class Container {
    public void b() {}
}
