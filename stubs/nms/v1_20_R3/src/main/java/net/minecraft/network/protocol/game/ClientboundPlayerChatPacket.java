// Stand-in for the server's ClientboundPlayerChatPacket: a signed chat message: sender a(), index d(), signature e(), body f(), unsigned content g(), filter h(), chat type i().
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.ChatMessageType;
import net.minecraft.network.chat.FilterMask;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.SignedMessageBody;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerChatPacket(UUID a, int d, MessageSignature e, SignedMessageBody.a f, IChatBaseComponent g, FilterMask h, ChatMessageType.a i) implements Packet<PacketListenerPlayOut> {
    @Override public String toString() { return g != null ? String.valueOf(g) : f.a(); }
}
