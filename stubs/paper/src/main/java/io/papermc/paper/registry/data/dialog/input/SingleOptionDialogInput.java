// Stand-in for Paper's SingleOptionDialogInput: a choice of one option among its entries.
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;
import net.kyori.adventure.text.Component;

public record SingleOptionDialogInput(String key, Component label, List<OptionEntry> entries) implements DialogInput {
    public record OptionEntry(String id, Component display, boolean initial) {
        public static OptionEntry create(String id, Component display, boolean initial) { return new OptionEntry(id, display, initial); }
    }

    public record Builder(String key, Component label, List<OptionEntry> entries) {
        public SingleOptionDialogInput build() { return new SingleOptionDialogInput(key, label, entries); }
    }
}
