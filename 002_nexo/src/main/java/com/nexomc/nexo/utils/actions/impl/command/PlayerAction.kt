package com.nexomc.nexo.utils.actions.impl.command

import com.nexomc.libs.actions.Action
import com.nexomc.libs.actions.ActionMeta
import org.bukkit.entity.Player

/**
 * Runs its command as the player, with the player's own permissions.
 */
class PlayerAction(meta: ActionMeta<Player>) : Action<Player>(meta) {
    override fun run(player: Player) {
        player.performCommand(meta.getParsedData(player))
    }
}
