// Stand-in for Paper's DialogBase: a dialog's title.
package io.papermc.paper.registry.data.dialog;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title) {
    public static Builder builder(Component title) { return new Builder(title); }

    public record Builder(Component title) {
        public DialogBase build() { return new DialogBase(title); }
    }
}
