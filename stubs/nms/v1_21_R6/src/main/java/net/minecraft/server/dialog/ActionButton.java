// Stand-in for the server's ActionButton: a button and what it does.
package net.minecraft.server.dialog;

import java.util.Optional;
import net.minecraft.server.dialog.action.Action;

public record ActionButton(CommonButtonData button, Optional<Action> action) {}
