// Stand-in for the server's GameProtocols: the clientbound game protocol. The stand-in sends packet objects, never raw bytes, so its codec decodes nothing.
package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public final class GameProtocols {
    public static final Template CLIENTBOUND_TEMPLATE = new Template();
    public static final Template CLIENTBOUND = CLIENTBOUND_TEMPLATE;

    private GameProtocols() {}

    public static final class Template {
        /**
         * The decorator is never applied here, while the server's template wraps each buffer with
         * it.
         */
        public ProtocolInfo<ClientGamePacketListener> bind(Function<ByteBuf, RegistryFriendlyByteBuf> decorator) {
            return () -> new StreamCodec<FriendlyByteBuf, Packet<? super ClientGamePacketListener>>() {
                @Override public Packet<? super ClientGamePacketListener> decode(FriendlyByteBuf buffer) { throw new UnsupportedOperationException("no raw packets on the stand-in"); }

                @Override public void encode(FriendlyByteBuf buffer, Packet<? super ClientGamePacketListener> value) { buffer.writeValue(value); }
            };
        }
    }
}
