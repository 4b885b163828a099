package com.nexomc.nexo.utils.actions.impl.command

import com.nexomc.libs.actions.Action
import com.nexomc.libs.actions.ActionMeta
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * Runs its command as the console, placeholders filled in for the player.
 */
class ConsoleAction(meta: ActionMeta<Player>) : Action<Player>(meta) {
    override fun run(player: Player) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), meta.getParsedData(player))
    }
}
