// Stand-in for the server's DialogBody: a part of a dialog's body.
package net.minecraft.server.dialog.body;

public interface DialogBody {}
