// Stand-in for the server's ClientboundServerLinksPacket: the server's links.
package net.minecraft.network.protocol.common;

import java.util.List;
import net.minecraft.network.protocol.game.ClientboundPacket;
import net.minecraft.server.ServerLinks;

public record ClientboundServerLinksPacket(List<ServerLinks.UntrustedEntry> links) implements ClientboundPacket {}
