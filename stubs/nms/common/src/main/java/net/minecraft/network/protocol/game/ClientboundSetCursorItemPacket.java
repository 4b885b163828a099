// Stand-in for the server's ClientboundSetCursorItemPacket: the item on the cursor.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ClientboundSetCursorItemPacket(ItemStack contents) implements ClientboundPacket {}
