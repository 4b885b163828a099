// Stand-in for the server's AbstractContainerMenu: the container a player has open.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void sendAllDataToRemote() {}
}
