// Stand-in for the server's ClientboundOpenScreenPacket: opens a container screen with a title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> menuType, Component title) implements ClientboundPacket {
    public MenuType<?> getType() { return menuType; }
}
