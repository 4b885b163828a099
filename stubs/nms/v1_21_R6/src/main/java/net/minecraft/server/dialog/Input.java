// Stand-in for the server's dialog Input: a keyed input control.
package net.minecraft.server.dialog;

import net.minecraft.server.dialog.input.InputControl;

public record Input(String key, InputControl control) {}
