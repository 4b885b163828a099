// Stand-in for the server's ChatType: a registered kind of chat message, bound to a sender's name when sent.
package net.minecraft.network.chat;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public record ChatType(String translationKey) {
    public static Bound bind(ResourceKey<ChatType> key, RegistryAccess registryAccess, Component name) {
        return new Bound(Holder.reference(key, new ChatType(key.location().path())), name, Optional.empty());
    }

    public record Bound(Holder<ChatType> chatType, Component name, Optional<Component> targetName) {}
}
