/*
 * Sets up an action manager that runs click actions for players. The constructor registers the
 * library's default actions and component parsing for Player, then placeholder providers, then
 * five named actions. All setup happens there, so the manager is ready once built.
 */
package com.nexomc.nexo.utils.actions

import com.nexomc.libs.actions.placeholders.PlaceholderProvider
import com.nexomc.libs.actions.spigot.actions.SpigotActionManager
import com.nexomc.libs.actions.spigot.placeholders.PlaceholderAPIProvider
import com.nexomc.nexo.utils.PluginUtils
import com.nexomc.nexo.utils.actions.impl.command.ConsoleAction
import com.nexomc.nexo.utils.actions.impl.command.PlayerAction
import com.nexomc.nexo.utils.actions.impl.message.ActionBarAction
import com.nexomc.nexo.utils.actions.impl.message.MessageAction
import com.nexomc.nexo.utils.actions.impl.other.SoundAction
import org.apache.commons.lang3.StringUtils
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

@Suppress("DEPRECATION", "unused")
class ClickActionManager(plugin: JavaPlugin) : SpigotActionManager(plugin) {
    init {
        registerDefaults(Player::class.java)
        componentParser.registerDefaults(Player::class.java)

        // The PlaceholderAPI provider is added only when that plugin is enabled, so servers
        // without it still get the <player> replacement below.
        if (PluginUtils.isEnabled("PlaceholderAPI")) placeholderManager.register(PlaceholderAPIProvider())
        placeholderManager.register(PlayerNamePlaceholderProvider())

        // Each name, such as "console", is bound to a constructor reference that serves as the
        // factory for that action.
        register(Player::class.java, "console", ::ConsoleAction)
        register(Player::class.java, "player", ::PlayerAction)
        register(Player::class.java, "actionbar", ::ActionBarAction)
        register(Player::class.java, "message", ::MessageAction)
        register(Player::class.java, "sound", ::SoundAction)
    }

    // Replaces <player> with the name of the player the action runs for
    private class PlayerNamePlaceholderProvider : PlaceholderProvider<Player> {
        override fun getType() = Player::class.java

        /**
         * StringUtils.replace swaps every literal occurrence, so "<player> hi <player>" for a
         * player named Alex becomes "Alex hi Alex".
         */
        override fun replace(player: Player, input: String): String = StringUtils.replace(input, "<player>", player.name)
    }
}
