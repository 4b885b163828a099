// Stand-in for the server's ClientboundShowDialogPacket: shows a dialog.
package net.minecraft.network.protocol.common;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundPacket;
import net.minecraft.server.dialog.Dialog;

public record ClientboundShowDialogPacket(Holder<Dialog> dialog) implements ClientboundPacket {}
