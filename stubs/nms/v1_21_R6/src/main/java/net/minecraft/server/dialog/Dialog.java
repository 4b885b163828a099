// Stand-in for the server's Dialog: a screen the server shows the client.
package net.minecraft.server.dialog;

public interface Dialog {
    CommonDialogData common();
}
