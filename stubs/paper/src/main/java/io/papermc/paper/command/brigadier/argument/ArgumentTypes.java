// Stand-in for Paper's ArgumentTypes: the player selector argument (a name, @s or @a).
package io.papermc.paper.command.brigadier.argument;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ArgumentTypes {
    private ArgumentTypes() {}

    public static ArgumentType<PlayerSelectorArgumentResolver> players() {
        return reader -> {
            String selector = reader.readUnquotedString();
            return source -> {
                List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
                // Only @a and @s act as selectors; other text, @p included, goes to
                // Bukkit.getPlayer, which also matches name prefixes.
                switch (selector) {
                    case "@a": return online;
                    case "@s": return source.getExecutor() instanceof Player p ? List.of(p) : List.of();
                    default:
                        Player player = Bukkit.getPlayer(selector);
                        return player == null ? List.of() : List.of(player);
                }
            };
        };
    }
}
