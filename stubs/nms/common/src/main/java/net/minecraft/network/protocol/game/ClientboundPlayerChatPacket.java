// Stand-in for the server's ClientboundPlayerChatPacket: a player's signed chat message.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FilterMask;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.SignedMessageBody;

/**
 * handle is this stub's inherited no-op; the server's packet calls handlePlayerChat.
 */
public record ClientboundPlayerChatPacket(int globalIndex, UUID sender, int index, MessageSignature signature, SignedMessageBody.Packed body, Component unsignedContent, FilterMask filterMask, ChatType.Bound chatType) implements ClientboundPacket {
    public ClientboundPlayerChatPacket(UUID sender, int index, MessageSignature signature, SignedMessageBody.Packed body, Component unsignedContent, FilterMask filterMask, ChatType.Bound chatType) {
        this(0, sender, index, signature, body, unsignedContent, filterMask, chatType);
    }
}
