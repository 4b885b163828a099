// Stand-in for the server's ItemBody dialog body: an item with an optional description.
package net.minecraft.server.dialog.body;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public record ItemBody(ItemStack item, Optional<PlainMessage> description, boolean showDecorations, boolean showTooltip, int width, int height) implements DialogBody {}
