package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin
import com.tcoded.folialib.FoliaLib
import com.tcoded.folialib.impl.PlatformScheduler
import com.tcoded.folialib.wrapper.task.WrappedTask
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Entity

/**
 * Schedules the plugin's tasks through FoliaLib, so the same calls run on the region or entity
 * thread on Folia and on the main thread elsewhere. Delays and periods are in ticks.
 */
object SchedulerUtils {
    val foliaScheduler: PlatformScheduler by lazy { FoliaLib(NexoPlugin.instance()).scheduler }

    fun runTask(task: () -> Unit) {
        foliaScheduler.runNextTick { task() }
    }

    fun runTaskLater(delay: Long, task: () -> Unit): WrappedTask = foliaScheduler.runLater(task, delay)

    /** Same as [runTaskLater]: a global task after [delay] ticks. */
    fun syncDelayedTask(delay: Long, task: () -> Unit): WrappedTask = runTaskLater(delay, task)

    fun runTimer(delay: Long, period: Long, task: () -> Unit): WrappedTask = foliaScheduler.runTimer(task, delay, period)

    fun runTaskAsyncTimer(delay: Long, period: Long, task: () -> Unit): WrappedTask =
        foliaScheduler.runTimerAsync(task, delay, period)

    fun runAtLocationLater(location: Location, delay: Long, task: () -> Unit): WrappedTask =
        foliaScheduler.runAtLocationLater(location, task, delay)

    fun runAtEntityLater(entity: Entity, delay: Long, task: () -> Unit): WrappedTask =
        foliaScheduler.runAtEntityLater(entity, task, delay)

    /**
     * Runs [task] for every entity of type [T] in every world, each on its own entity's thread, so
     * the calls happen on the next tick rather than now.
     */
    inline fun <reified T : Entity> runAtWorldEntities(crossinline task: (T) -> Unit) {
        for (world in Bukkit.getWorlds()) for (entity in world.getEntitiesByClass(T::class.java))
            foliaScheduler.runAtEntity(entity) { task(entity) }
    }
}
