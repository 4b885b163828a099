// Stand-in for the server's ClientboundServerDataPacket: the MOTD and icon.
package net.minecraft.network.protocol.game;

import java.util.Optional;
import net.minecraft.network.chat.Component;

public record ClientboundServerDataPacket(Component motd, Optional<byte[]> iconBytes) implements ClientboundPacket {}
