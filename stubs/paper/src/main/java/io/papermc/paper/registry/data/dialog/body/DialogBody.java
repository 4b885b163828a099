// Stand-in for Paper's DialogBody: an element of a dialog's body, a message or an item.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.ItemStack;

public sealed interface DialogBody permits PlainMessageDialogBody, ItemDialogBody {
    static PlainMessageDialogBody plainMessage(Component contents) { return plainMessage(contents, 200); }

    static PlainMessageDialogBody plainMessage(Component contents, int width) { return new PlainMessageDialogBody(contents, width); }

    static ItemDialogBody.Builder item(ItemStack item) { return new ItemDialogBody.Builder(item); }
}
