// Stand-in for the server's ServerLinksDialog: the server's links as buttons.
package net.minecraft.server.dialog;

import java.util.Optional;

public record ServerLinksDialog(CommonDialogData common, Optional<ActionButton> exitAction, int columns, int buttonWidth) implements Dialog {}
