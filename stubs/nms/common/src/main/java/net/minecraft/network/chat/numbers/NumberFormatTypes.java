// Stand-in for the server's NumberFormatTypes: the codec of an optional number format.
package net.minecraft.network.chat.numbers;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class NumberFormatTypes {
    /**
     * The Optional is queued as one object, unencoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<NumberFormat>> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public Optional<NumberFormat> decode(RegistryFriendlyByteBuf buffer) { return buffer.readValue(); }

        @Override public void encode(RegistryFriendlyByteBuf buffer, Optional<NumberFormat> value) { buffer.writeValue(value); }
    };

    private NumberFormatTypes() {}
}
