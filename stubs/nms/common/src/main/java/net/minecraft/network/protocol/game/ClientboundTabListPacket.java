// Stand-in for the server's ClientboundTabListPacket: the tab list header and footer.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundTabListPacket(Component header, Component footer) implements ClientboundPacket {}
