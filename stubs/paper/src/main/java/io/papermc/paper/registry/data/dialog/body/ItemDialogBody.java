// Stand-in for Paper's ItemDialogBody: an item in a dialog's body, with an optional description.
package io.papermc.paper.registry.data.dialog.body;

import org.bukkit.inventory.ItemStack;

public record ItemDialogBody(ItemStack item, PlainMessageDialogBody description) implements DialogBody {
    public static final class Builder {
        private final ItemStack item;
        private PlainMessageDialogBody description;

        Builder(ItemStack item) { this.item = item; }

        public Builder description(PlainMessageDialogBody description) { this.description = description; return this; }

        public ItemDialogBody build() { return new ItemDialogBody(item, description); }
    }
}
