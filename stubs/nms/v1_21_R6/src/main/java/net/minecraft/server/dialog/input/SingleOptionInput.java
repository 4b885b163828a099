// Stand-in for the server's SingleOptionInput control.
package net.minecraft.server.dialog.input;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;

public record SingleOptionInput(int width, List<Entry> entries, Component label, boolean labelVisible) implements InputControl {
    public record Entry(String id, Optional<Component> display, boolean initial) {}
}
