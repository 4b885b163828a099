package com.nexomc.nexo.utils.actions.impl.message

import com.nexomc.libs.actions.Action
import com.nexomc.libs.actions.ActionMeta
import com.nexomc.nexo.utils.AdventureUtils
import org.bukkit.entity.Player

/**
 * Shows the player its text, MiniMessage, above the hotbar.
 */
class ActionBarAction(meta: ActionMeta<Player>) : Action<Player>(meta) {
    override fun run(player: Player) {
        player.sendActionBar(AdventureUtils.MINI_MESSAGE.deserialize(meta.getParsedData(player)))
    }
}
