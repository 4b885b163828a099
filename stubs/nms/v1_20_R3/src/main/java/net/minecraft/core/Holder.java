// Stand-in for the server's Holder: a registry value, here always held directly (d() gives it on the right).
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.resources.ResourceKey;

public record Holder<T>(T value) {
    public static <T> Holder<T> a(T value) { return new Holder<>(value); }

    public Either<ResourceKey<T>, T> d() { return Either.right(value); }
}
