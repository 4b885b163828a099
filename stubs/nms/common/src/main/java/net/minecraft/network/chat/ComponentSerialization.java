// Stand-in for the server's ComponentSerialization: the codecs of chat components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {};

    /**
     * The component object itself passes through the queue, unencoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = new StreamCodec<>() {
        @Override public Component decode(RegistryFriendlyByteBuf buffer) { return buffer.readValue(); }

        @Override public void encode(RegistryFriendlyByteBuf buffer, Component value) { buffer.writeValue(value); }
    };

    private ComponentSerialization() {}
}
