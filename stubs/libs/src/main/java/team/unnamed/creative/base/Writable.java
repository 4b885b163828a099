// Stand-in for the resource-pack library team.unnamed.creative: file contents that can be written out or read as bytes.
package team.unnamed.creative.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

@FunctionalInterface
public interface Writable {
    void write(OutputStream output) throws IOException;

    default byte[] toByteArray() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            write(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return output.toByteArray();
    }

    static Writable bytes(byte[] bytes) {
        return new BytesWritable(bytes);
    }
}

/** Equal by content, so values holding the same bytes compare equal. */
final class BytesWritable implements Writable {
    private final byte[] bytes;

    BytesWritable(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override public void write(OutputStream output) throws IOException { output.write(bytes); }
    @Override public byte[] toByteArray() { return bytes.clone(); }
    @Override public boolean equals(Object o) { return o instanceof BytesWritable other && Arrays.equals(bytes, other.bytes); }
    @Override public int hashCode() { return Arrays.hashCode(bytes); }
}
