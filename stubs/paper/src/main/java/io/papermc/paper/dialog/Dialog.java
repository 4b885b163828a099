// Stand-in for Paper's Dialog: a dialog the server can show a player, built from a base and a type.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike, DialogRegistryEntry {
    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        final class Built implements Dialog, DialogRegistryEntry.Builder {
            private DialogBase base;
            private DialogType type;

            @Override public DialogBase base() { return base; }

            @Override public DialogType type() { return type; }

            @Override public DialogRegistryEntry.Builder base(DialogBase base) { this.base = base; return this; }

            @Override public DialogRegistryEntry.Builder type(DialogType type) { this.type = type; return this; }
        }
        // The consumer's builder is itself the returned dialog, so anything left unset stays null.
        Built built = new Built();
        value.accept(() -> built);
        return built;
    }
}
