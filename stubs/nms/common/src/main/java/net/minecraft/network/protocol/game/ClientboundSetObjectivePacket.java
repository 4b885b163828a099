// Stand-in for the server's ClientboundSetObjectivePacket: adds, changes or removes a scoreboard objective.
package net.minecraft.network.protocol.game;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.NumberFormatTypes;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public record ClientboundSetObjectivePacket(String objectiveName, int method, Component displayName, ObjectiveCriteria.RenderType renderType, Optional<NumberFormat> numberFormat) implements ClientboundPacket {
    public static final int METHOD_ADD = 0;
    public static final int METHOD_REMOVE = 1;
    public static final int METHOD_CHANGE = 2;

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSetObjectivePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public ClientboundSetObjectivePacket decode(RegistryFriendlyByteBuf buffer) {
            String name = buffer.readUtf();
            int method = buffer.readByte();
            // On removal, displayName and renderType stay null here, while the server's packet
            // fills in an empty component and the INTEGER render type.
            if (method != METHOD_ADD && method != METHOD_CHANGE) return new ClientboundSetObjectivePacket(name, method, null, null, Optional.empty());
            return new ClientboundSetObjectivePacket(name, method, ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer), buffer.readEnum(ObjectiveCriteria.RenderType.class), NumberFormatTypes.OPTIONAL_STREAM_CODEC.decode(buffer));
        }

        @Override public void encode(RegistryFriendlyByteBuf buffer, ClientboundSetObjectivePacket packet) {
            buffer.writeUtf(packet.objectiveName).writeByte(packet.method);
            if (packet.method != METHOD_ADD && packet.method != METHOD_CHANGE) return;
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, packet.displayName);
            buffer.writeEnum(packet.renderType);
            NumberFormatTypes.OPTIONAL_STREAM_CODEC.encode(buffer, packet.numberFormat);
        }
    };
}
