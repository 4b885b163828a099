// Stand-in for the server's ClientboundBossEventPacket: one operation on a boss bar.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.BossEvent;

/**
 * Unlike the server's packet, which keeps one operation object per kind, this record holds every
 * field at once: decode leaves the fields an operation does not carry as null or 0, encode skips
 * them, and flags is a plain int.
 */
public record ClientboundBossEventPacket(UUID id, OperationType operation, Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay, int flags) implements ClientboundPacket {
    public enum OperationType { ADD, REMOVE, UPDATE_PROGRESS, UPDATE_NAME, UPDATE_STYLE, UPDATE_PROPERTIES }

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundBossEventPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public ClientboundBossEventPacket decode(RegistryFriendlyByteBuf buffer) {
            UUID id = buffer.readUUID();
            OperationType operation = buffer.readEnum(OperationType.class);
            Component name = null;
            float progress = 0;
            BossEvent.BossBarColor color = null;
            BossEvent.BossBarOverlay overlay = null;
            int flags = 0;
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_NAME) name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_PROGRESS) progress = buffer.readFloat();
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_STYLE) {
                color = buffer.readEnum(BossEvent.BossBarColor.class);
                overlay = buffer.readEnum(BossEvent.BossBarOverlay.class);
            }
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_PROPERTIES) flags = buffer.readByte();
            return new ClientboundBossEventPacket(id, operation, name, progress, color, overlay, flags);
        }

        @Override public void encode(RegistryFriendlyByteBuf buffer, ClientboundBossEventPacket packet) {
            OperationType operation = packet.operation;
            buffer.writeUUID(packet.id).writeEnum(operation);
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_NAME) ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, packet.name);
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_PROGRESS) buffer.writeFloat(packet.progress);
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_STYLE) buffer.writeEnum(packet.color).writeEnum(packet.overlay);
            if (operation == OperationType.ADD || operation == OperationType.UPDATE_PROPERTIES) buffer.writeByte(packet.flags);
        }
    };
}
