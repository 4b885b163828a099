/*
 * Checks server utility helpers: VersionUtil against a host reporting 1.21.4, SchedulerUtils tick
 * timing on a started plugin, ExplosionUtils reach and block survival, and per-block persistent
 * data through BlockHelpers on host worlds.
 */
package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer
import paper.host.HostWorld
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ServerUtilsTest {
    @Test
    fun `versions compare part by part as numbers`() {
        // The host server is created but not started; the assertions read the 1.21.4 version from
        // it. 1.21.10 counts as newer because 10 > 4 as numbers, though "10" sorts before "4" as
        // text.
        val server = HostServer("1.21.4") {}
        assertTrue(VersionUtil.atleast("1.21.4"))
        assertTrue(VersionUtil.atleast("1.20.6"))
        assertTrue(VersionUtil.atleast("1.21"))
        assertFalse(VersionUtil.atleast("1.21.10"))
        server.stop()
    }

    @Test
    fun `delays and periods count server ticks, and a cancelled timer stops`() {
        // The data folder is wiped before start, so files left by other test classes aren't
        // loaded.
        val dataFolder = File("plugins/Nexo").apply { deleteRecursively() }
        val server = HostServer("1.21.10") {}
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        val ticks = AtomicInteger()
        val seen = CompletableFuture<Int>()
        // The timer starts at tick 1 and repeats every tick. The delayed task runs at tick 3,
        // records the count and cancels the timer, and the test expects that count to be 3.
        server.scheduler.callSync {
            val timer = SchedulerUtils.runTimer(1, 1) { ticks.incrementAndGet() }
            SchedulerUtils.syncDelayedTask(3) {
                seen.complete(ticks.get())
                SchedulerUtils.foliaScheduler.cancelTask(timer)
            }
        }
        assertEquals(3, seen.get(5, TimeUnit.SECONDS))
        // 200 ms is about four ticks, so a timer still running after the cancel would have raised
        // the count above 3.
        Thread.sleep(200)
        assertEquals(3, ticks.get())
        server.stop()
        dataFolder.deleteRecursively()
    }

    @Test
    fun `a blast breaks what is near and weak, and spares what is far or resistant`() {
        val world = HostWorld("blast")
        val center = Location(world, 0.0, 64.0, 0.0)
        // TNT (power 4) reaches 8 blocks; it loses 0.75 per block, against (resistance + 0.3) * 0.3.
        assertEquals(8.0, ExplosionUtils.reach(4f))
        // With resistance 1 the threshold is (1 + 0.3) * 0.3 = 0.39. One block away the blast
        // keeps 4 - 0.75 = 3.25, so the block breaks; five blocks away only 4 - 3.75 = 0.25 is
        // left, so it survives.
        assertFalse(ExplosionUtils.survives(Location(world, 1.0, 64.0, 0.0), center, 4f, 1f))
        assertTrue(ExplosionUtils.survives(Location(world, 5.0, 64.0, 0.0), center, 4f, 1f))
        // At resistance 20 the threshold is 20.3 * 0.3 = 6.09, above the 3.25 left one block away,
        // so the block survives.
        assertTrue(ExplosionUtils.survives(Location(world, 1.0, 64.0, 0.0), center, 4f, 20f))
    }

    @Test
    fun `block data is kept per block within a shared chunk`() {
        val world = HostWorld("data")
        val key = NamespacedKey("nexo", "light")
        // Blocks (3, 64, -5) and (4, 64, -5) share chunk (0, -1), since x 3 and 4 fall in 0..15
        // and z -5 in -16..-1. Data set on one must read back there and stay absent on its
        // neighbour.
        BlockHelpers.getPersistentDataContainer(world.getBlockAt(3, 64, -5)).set(key, PersistentDataType.STRING, "lamp")
        assertEquals("lamp", BlockHelpers.getPersistentDataContainer(world.getBlockAt(3, 64, -5)).get(key, PersistentDataType.STRING))
        assertNull(BlockHelpers.getPersistentDataContainer(world.getBlockAt(4, 64, -5)).get(key, PersistentDataType.STRING))
    }
}
