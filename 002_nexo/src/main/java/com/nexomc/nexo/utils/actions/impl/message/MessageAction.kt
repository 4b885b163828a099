package com.nexomc.nexo.utils.actions.impl.message

import com.nexomc.libs.actions.Action
import com.nexomc.libs.actions.ActionMeta
import com.nexomc.nexo.utils.AdventureUtils
import org.bukkit.entity.Player

/**
 * Sends the player its text as a MiniMessage chat message.
 */
class MessageAction(meta: ActionMeta<Player>) : Action<Player>(meta) {
    override fun run(player: Player) {
        player.sendMessage(AdventureUtils.MINI_MESSAGE.deserialize(meta.getParsedData(player)))
    }
}
