package com.nexomc.nexo.mechanics.furniture.bed

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDismountEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.world.TimeSkipEvent
import java.lang.reflect.Method

// Looked up once; null when this server's TimeSkipEvent has no getSkipReason().
private val skipReasonMethod: Method? = runCatching { TimeSkipEvent::class.java.getMethod("getSkipReason") }.getOrNull()

// Name of the event's skip reason, read reflectively; null when it cannot be read.
private val TimeSkipEvent.skipReasonName: String?
    get() = runCatching { (skipReasonMethod?.invoke(this) as? Enum<*>)?.name }.getOrNull()

/**
 * Watches [player] while they lie on [bed]: they count as sleeping from creation until they get
 * up, leave the server, or the night is skipped in their world.
 */
class FurnitureBedListener(private val player: Player, private val bed: FurnitureBed) : Listener {
    init {
        FurnitureBedSleep.startSleeping(player, bed)
    }

    @EventHandler
    fun TimeSkipEvent.onNightSkipped() {
        if (skipReasonName == "NIGHT_SKIP" && world == player.world) FurnitureBedSleep.stopSleeping(player)
    }

    @EventHandler
    fun EntityDismountEvent.onGetUp() {
        if (entity == player) FurnitureBedSleep.stopSleeping(player)
    }

    @EventHandler
    fun PlayerQuitEvent.onQuit() {
        if (this.player == this@FurnitureBedListener.player) FurnitureBedSleep.stopSleeping(player)
    }
}
