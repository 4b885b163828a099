// Stand-in for the server's InputControl: a control of a dialog input.
package net.minecraft.server.dialog.input;

public interface InputControl {}
