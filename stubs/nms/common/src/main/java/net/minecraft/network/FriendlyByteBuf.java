// Stand-in for the server's FriendlyByteBuf: here the values written are kept in order as objects and read back in that order.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;

public class FriendlyByteBuf {
    private final ByteBuf source;
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /**
     * A null is queued as a marker and read back as null, whereas the server's writeUtf or
     * writeUUID throws on null.
     */
    public FriendlyByteBuf writeValue(Object value) {
        values.addLast(value == null ? NULL : value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T readValue() {
        Object value = values.removeFirst();
        return value == NULL ? null : (T) value;
    }

    public FriendlyByteBuf writeUtf(String value) { return writeValue(value); }

    public String readUtf() { return readValue(); }

    public FriendlyByteBuf writeByte(int value) { return writeValue((byte) value); }

    public byte readByte() { return readValue(); }

    public FriendlyByteBuf writeFloat(float value) { return writeValue(value); }

    public float readFloat() { return readValue(); }

    public FriendlyByteBuf writeUUID(UUID value) { return writeValue(value); }

    public UUID readUUID() { return readValue(); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeValue(value); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.cast(readValue()); }

    public <T> void writeCollection(Collection<T> collection, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeValue(collection.size());
        for (T element : collection) writer.accept(this, element);
    }

    /**
     * Empties only the queued values, not the source buffer.
     */
    public FriendlyByteBuf clear() {
        values.clear();
        return this;
    }

    public boolean release() { return source.release(); }

    private static final Object NULL = new Object();
}
