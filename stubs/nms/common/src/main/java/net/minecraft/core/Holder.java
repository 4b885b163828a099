// Stand-in for the server's Holder: a value, held directly or through its registry key.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default Either<ResourceKey<T>, T> unwrap() { return unwrapKey().<Either<ResourceKey<T>, T>>map(Either::left).orElseGet(() -> Either.right(value())); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value, null); }

    /**
     * A Direct with a key; server Direct holders never carry one.
     */
    static <T> Holder<T> reference(ResourceKey<T> key, T value) { return new Direct<>(value, key); }

    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
    }
}
