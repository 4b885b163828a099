/*
 * Turns an action's parsed text into a sound played to the player from the master source.
 */
package com.nexomc.nexo.utils.actions.impl.other

import com.nexomc.libs.actions.Action
import com.nexomc.libs.actions.ActionMeta
import net.kyori.adventure.key.Key
import net.kyori.adventure.sound.Sound
import org.bukkit.entity.Player

/**
 * Plays the player a sound: "<key> [volume] [pitch]", e.g. "minecraft:block.note_block.bell 1 2".
 */
class SoundAction(meta: ActionMeta<Player>) : Action<Player>(meta) {
    override fun run(player: Player) {
        // Empty pieces are dropped, so repeated spaces don't shift the volume and pitch positions.
        val parts = meta.getParsedData(player).split(' ').filter { it.isNotEmpty() }
        // Blank text gives no key and nothing plays; a missing or unreadable volume or pitch is 1,
        // so "bell 0.5" plays minecraft:bell at volume 0.5, pitch 1.
        val key = parts.firstOrNull()?.let(Key::key) ?: return
        val volume = parts.getOrNull(1)?.toFloatOrNull() ?: 1f
        val pitch = parts.getOrNull(2)?.toFloatOrNull() ?: 1f
        player.playSound(Sound.sound(key, Sound.Source.MASTER, volume, pitch))
    }
}
