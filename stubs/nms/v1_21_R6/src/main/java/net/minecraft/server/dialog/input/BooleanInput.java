// Stand-in for the server's BooleanInput control.
package net.minecraft.server.dialog.input;

import net.minecraft.network.chat.Component;

public record BooleanInput(Component label, boolean initial, String onTrue, String onFalse) implements InputControl {}
