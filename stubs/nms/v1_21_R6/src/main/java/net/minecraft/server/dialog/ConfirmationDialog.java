// Stand-in for the server's ConfirmationDialog: a yes/no dialog.
package net.minecraft.server.dialog;

public record ConfirmationDialog(CommonDialogData common, ActionButton yesButton, ActionButton noButton) implements Dialog {}
