// Stand-in for the server's MultiActionDialog: a dialog with several actions.
package net.minecraft.server.dialog;

import java.util.List;
import java.util.Optional;

public record MultiActionDialog(CommonDialogData common, List<ActionButton> actions, Optional<ActionButton> exitAction, int columns) implements Dialog {}
