// Stand-in for the server's DialogListDialog: a dialog listing other dialogs.
package net.minecraft.server.dialog;

import java.util.Optional;
import net.minecraft.core.HolderSet;

public record DialogListDialog(CommonDialogData common, HolderSet<Dialog> dialogs, Optional<ActionButton> exitAction, int columns, int buttonWidth) implements Dialog {}
