// Stand-in for the server's NoticeDialog: a dialog with one action.
package net.minecraft.server.dialog;

public record NoticeDialog(CommonDialogData common, ActionButton action) implements Dialog {}
