package com.nexomc.nexo.mechanics.furniture.bed

import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.utils.SchedulerUtils
import com.nexomc.nexo.utils.VersionUtil
import com.nexomc.nexo.utils.logs.Logs
import com.tcoded.folialib.wrapper.task.WrappedTask
import java.lang.reflect.Constructor
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import net.kyori.adventure.text.Component
import org.bukkit.GameMode
import org.bukkit.GameRule
import org.bukkit.GameRules
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.world.TimeSkipEvent

/**
 * Skips the night once enough players are sleeping, counting players lying on a
 * [FurnitureBed] with skip-night enabled alongside players in vanilla beds.
 *
 * The night is only skipped once every sleeper has slept for at least
 * [DEEP_SLEEP_TICKS]. Furniture bed sleepers are checked every tick on the
 * shared [task].
 */
object FurnitureBedSleep {
    /** Roughly five seconds, matching vanilla's requirement before you actually fall asleep. */
    private const val DEEP_SLEEP_TICKS = 100

    /** Players sleeping on a furniture bed, by player UUID. */
    private val sleepers = ConcurrentHashMap<UUID, Sleeper>()

    /** Last announced (sleeping, needed) status, by world UUID. */
    private val announced = ConcurrentHashMap<UUID, Pair<Int, Int>>()
    private var task: WrappedTask? = null

    /**
     * Tracks [player] sleeping on [bed]. No-op unless [bed] has skipping enabled.
     */
    fun startSleeping(player: Player, bed: FurnitureBed) {
        if (!bed.skipNight) return // only process `skip-night` beds any further
        // Replacing an existing entry resets its tick count to 0.
        sleepers[player.uniqueId] = Sleeper(player)
        if (task == null) task = SchedulerUtils.runTimer(1L, 1L, ::tick)
    }

    /** Stops tracking [player] and, if they were tracked, re-checks whether the night should be skipped. */
    fun stopSleeping(player: Player) {
        sleepers.remove(player.uniqueId) ?: return
        evaluate(player.world)
    }

    fun tick() {
        // The timer runs until the first tick that finds no sleepers, even after the last one
        // stops sleeping.
        if (sleepers.isEmpty()) {
            task?.cancel()
            task = null
            return
        }

        // Drop sleepers that have logged out.
        sleepers.values.removeIf { !it.player.isOnline }

        val worlds = LinkedHashSet<World>()
        sleepers.values.forEach {
            it.ticks++
            worlds.add(it.player.world)
        }

        // A set so each world is evaluated once per tick, however many sleepers it holds.
        worlds.forEach(::evaluate)
    }

    private fun evaluate(world: World) {
        // Respect the world's daylight-cycle gamerule.
        val advanceTime = if (VersionUtil.atleast("1.21.11")) GameRules.ADVANCE_TIME else GameRule.DO_DAYLIGHT_CYCLE
        // A null gamerule value also stops the skip.
        if (world.getGameRuleValue(advanceTime) != true) return

        val sleepRule = if (VersionUtil.atleast("1.21.11")) GameRules.PLAYERS_SLEEPING_PERCENTAGE else GameRule.PLAYERS_SLEEPING_PERCENTAGE
        val percentage = world.getGameRuleValue(sleepRule) as Int
        val players = world.players
        val bedSleepers = sleepers.values.filter { it.player.world == world }
        // Furniture bed sleepers are added on top of players the server reports as sleeping.
        val sleeping = players.count { it.isSleeping } + bedSleepers.size
        if (sleeping <= 0) {
            announced.remove(world.uid)
            return
        }
        val active = players.count { it.gameMode != GameMode.SPECTATOR && !it.isSleepingIgnored }
        // At least one sleeper is always needed, even if the percentage rounds down to nothing.
        val needed = maxOf(1, ceil(active * percentage / 100.0).toInt())
        val enough = sleeping >= needed

        // Only announce when the sleeping count or the requirement changes.
        val status = Pair(sleeping, needed)
        // put returns the previous status, so the first evaluation in a world (null) always
        // announces.
        if (announced.put(world.uid, status) != status) {
            val message = if (enough) Component.translatable("sleep.skipping_night")
            else Component.translatable("sleep.players_sleeping", Component.text(sleeping), Component.text(needed))
            players.forEach { it.sendActionBar(message) }
        }

        // isNight() is also true while thundering, so a thunderstorm can be skipped during the
        // day.
        if (!enough || !world.isNight()) return
        // Wait until every sleeper has slept for the deep sleep delay.
        if (bedSleepers.any { it.ticks < DEEP_SLEEP_TICKS }) return
        // Vanilla bed sleepers must also reach the deep sleep delay before the night is skipped.
        if (players.any { it.isSleeping && it.sleepTicks < DEEP_SLEEP_TICKS }) return
        skipNight(world)
    }

    private fun skipNight(world: World) {
        // Skip forward to the start of the next day.
        val time = world.fullTime
        val next = time + 24000L
        // Lands on the next multiple of 24000, tick 0 of the next day. E.g. fullTime 13000 gives
        // next 37000, 37000 - 13000 - 13000 = 11000; at exactly 24000 a whole day (24000) is
        // skipped.
        val skipAmount = next - next % 24000L - time

        // On cancellation nothing changes and the status stays announced, so no repeat message
        // until the count changes.
        val skipped = callTimeSkipEvent(world, skipAmount) ?: return // cancelled by another plugin
        world.fullTime = time + skipped

        // Wake every sleeping player.
        world.players.filter { it.isSleeping }.forEach { it.wakeup(false) }

        // Clear rain and thunder if the weather cycle is enabled.
        val weatherRule = if (VersionUtil.atleast("1.21.11")) GameRules.ADVANCE_WEATHER else GameRule.DO_WEATHER_CYCLE
        if (world.getGameRuleValue(weatherRule) == true && (world.hasStorm() || world.isThundering)) {
            world.setStorm(false)
            world.setThundering(false)
        }

        // The night is over, so allow the next one to start a new announcement chain.
        announced.remove(world.uid)
    }

    /**
     * Fires the night-skip [TimeSkipEvent] for [world] as though it came from vanilla.
     *
     * @return the skip amount to apply, or `null` if another plugin cancelled the
     *         event and we should leave the time untouched.
     */
    private fun callTimeSkipEvent(world: World, skipAmount: Long): Long? {
        // Without a resolvable constructor the full amount is skipped and no event is fired.
        val (constructor, nightSkip) = nightSkipEvent ?: return skipAmount.also { debugEventFailure() }
        return runCatching {
            val event = constructor.newInstance(world, nightSkip, skipAmount) as TimeSkipEvent
            // Listeners may change skipAmount, so the event's value is applied, not the computed
            // one.
            if (event.callEvent()) event.skipAmount else null
        }.getOrElse { skipAmount.also { debugEventFailure() } }
    }


    private fun debugEventFailure() {
        if (Settings.DEBUG.toBool()) Logs.logWarn("Failed to fire a TimeSkipEvent, skipping the night without it...")
    }

    private class Sleeper(val player: Player) {
        var ticks = 0
    }

    /**
     * The [TimeSkipEvent] constructor and its `NIGHT_SKIP` reason, looking the reason up
     * on `ClockTimeSkipEvent` first, or `null` if neither can be resolved.
     */
    private val nightSkipEvent: Pair<Constructor<*>, Any>? by lazy {
        runCatching {
            val kind = runCatching { Class.forName("org.bukkit.event.world.ClockTimeSkipEvent\$SkipReason") }
                .getOrElse { Class.forName("org.bukkit.event.world.TimeSkipEvent\$SkipReason") }
            // first() throws if NIGHT_SKIP is absent, making the whole lookup null.
            val nightSkip = kind.enumConstants.first { (it as Enum<*>).name == "NIGHT_SKIP" }
            Pair(
                TimeSkipEvent::class.java.getConstructor(World::class.java, kind, Long::class.java),
                nightSkip
            )
        }.getOrNull()
    }

    private fun World.isNight() = !isDayTime || isThundering

}
