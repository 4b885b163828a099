// The host's console sender: has every permission and prints what it is sent.
package paper.host;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;

final class HostConsole implements ConsoleCommandSender {
    private final HostServer server;

    HostConsole(HostServer server) { this.server = server; }

    @Override public String getName() { return "CONSOLE"; }

    @Override public void sendMessage(String message) { server.print(message); }

    @Override public void sendMessage(Component message) { server.print(HostServer.plain(message)); }

    @Override public boolean hasPermission(String permission) { return true; }

    @Override public boolean isOp() { return true; }

    /**
     * Does nothing, where the server's console throws UnsupportedOperationException.
     */
    @Override public void setOp(boolean op) {}
}
