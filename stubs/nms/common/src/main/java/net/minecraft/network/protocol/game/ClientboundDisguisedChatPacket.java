// Stand-in for the server's ClientboundDisguisedChatPacket: an unsigned chat message.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

public record ClientboundDisguisedChatPacket(Component message, ChatType.Bound chatType) implements ClientboundPacket {}
