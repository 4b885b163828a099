// Stand-in for the server's ClientboundContainerSetSlotPacket: one slot of a container.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements ClientboundPacket {}
