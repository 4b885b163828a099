// Stand-in for the server's DialogAction: what happens after a dialog action.
package net.minecraft.server.dialog;

public enum DialogAction { CLOSE, NONE, WAIT_FOR_RESPONSE }
