// Stand-in for Bukkit's CommandSender (with Permissible and ServerOperator): an Audience with a name and permissions.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public interface CommandSender extends Audience {
    String getName();

    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    default void sendRichMessage(String message) { sendMessage(MiniMessage.miniMessage().deserialize(message)); }

    boolean hasPermission(String permission);

    boolean isOp();

    void setOp(boolean op);
}
