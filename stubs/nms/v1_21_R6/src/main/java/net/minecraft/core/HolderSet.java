// Stand-in for the server's HolderSet: a list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public record HolderSet<T>(List<Holder<T>> contents) implements Iterable<Holder<T>> {
    public static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new HolderSet<>(List.copyOf(holders)); }

    @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
