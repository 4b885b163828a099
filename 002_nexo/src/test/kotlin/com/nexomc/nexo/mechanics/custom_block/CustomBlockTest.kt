/*
 * Tests note block custom blocks and their light: parsing, placement, removal, toggling, chunk
 * loads, block breaks and piston moves. The server starts with a callback that collects its output
 * lines into a shared list, and the items file is loaded afterwards through an explicit loadItems
 * call. Tests read two things: the light positions recorded in
 * ICustomBlockLightManager.lightPositionMap, and log lines of the form "[Name <-] block change x y
 * z to TYPE". sync runs world edits and events through HostScheduler.callSync, and eventually
 * polls for results that arrive later.
 */
package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLights
import com.nexomc.nexo.mechanics.custom_block.light.ICustomBlockLightManager
import org.bukkit.Bukkit
import io.papermc.paper.event.packet.PlayerChunkLoadEvent
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.world.ChunkLoadEvent
import org.bukkit.util.Vector
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class CustomBlockTest {
    private val world get() = Bukkit.getWorlds().first()
    /**
     * Fails with a cast error if lamp was not parsed as a CustomBlockMechanic.
     */
    private val lamp get() = CustomBlockFactory.instance()!!.getMechanic("lamp") as CustomBlockMechanic

    @Test
    fun `a custom block item is parsed into its note block state and light`() {
        assertEquals(12, lamp.light.level)
        // custom_variation 5 appears as note=5 in the block state string.
        assertEquals("minecraft:note_block[instrument=harp,note=5,powered=false]", NexoBlocks.blockData("lamp")!!.asString)
        val block = world.getBlockAt(10, 70, 10).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        assertEquals("lamp", NexoBlocks.customBlockMechanic(block)?.itemID)
        // The untouched block above is expected to have no custom mechanic.
        assertNull(NexoBlocks.customBlockMechanic(world.getBlockAt(10, 71, 10)))
    }

    @Test
    fun `placing records the light on the free faces and removing clears it`() {
        val block = world.getBlockAt(0, 80, 0).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        // Stone placed above the lamp covers that face.
        world.getBlockAt(0, 81, 0).type = Material.STONE

        CustomBlockLights.place(block, lamp)

        val lights = ICustomBlockLightManager.lightPositionMap[block]!!
        // Six faces minus the covered top leave 5 light positions, all at level 12 and none at y
        // 81.
        assertEquals(5, lights.size)
        assertTrue(lights.all { it.lightLevel == 12 } && lights.none { it.y == 81 })
        // (1, 80, 0) is the free face east of the lamp.
        assertTrue(ICustomBlockLightManager.blockIsLight(Vector(1.0, 80.0, 0.0), world))

        CustomBlockLights.remove(block, lamp)

        assertNull(ICustomBlockLightManager.lightPositionMap[block])
        assertFalse(ICustomBlockLightManager.blockIsLight(Vector(1.0, 80.0, 0.0), world))
    }

    @Test
    fun `toggling off swaps to the toggled block keeping its light source, a toggled_block naming no block is dropped`() {
        val block = world.getBlockAt(20, 80, 20).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        CustomBlockLights.place(block, lamp)

        // toggleLight returns false when it switches the light off and true when it switches it
        // on.
        assertFalse(CustomBlockLights.toggleLight(block))
        assertEquals(NexoBlocks.blockData("lamp_toggled"), block.blockData)
        // The toggled block still resolves to the lamp's light mechanic, so it can be toggled
        // back.
        assertEquals("lamp", CustomBlockLights.lightMechanic(block)?.itemID)
        assertNull(ICustomBlockLightManager.lightPositionMap[block])

        assertTrue(CustomBlockLights.toggleLight(block))
        assertEquals(NexoBlocks.blockData("lamp"), block.blockData)
        // On again, all six faces are expected to be free here, unlike the covered top in the
        // placement test.
        assertEquals(6, ICustomBlockLightManager.lightPositionMap[block]!!.size)

        // broken_lamp's toggled_block names no known block, so toggledBlock is null while the
        // mechanic itself still loads.
        assertNull((CustomBlockRegistry.getMechanic("broken_lamp"))!!.toggledBlock)
    }

    /**
     * Runs the action through the host scheduler's callSync and hands back its result. Events and
     * world edits go through this instead of running directly on the test thread.
     */
    private fun <T> sync(action: () -> T): T = (Bukkit.getScheduler() as HostScheduler).callSync(action)

    /**
     * Polls every 20 ms for up to 3 seconds. The final check runs after the deadline, so the
     * result reflects the last state seen.
     */
    private fun eventually(check: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 3000
        while (!check() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return check()
    }

    /**
     * output is a CopyOnWriteArrayList, so this can read it while the server thread appends.
     */
    private fun received(line: String) = eventually { line in output }

    @Test
    fun `a chunk load finds a lit custom block and records its light, a player the chunk is sent to receives it`() {
        val block = world.getBlockAt(165, 70, 165).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        // Fired with newChunk set to false, for a chunk that already holds the lamp.
        sync { ChunkLoadEvent(block.chunk, false).callEvent() }
        // Waits because recording the light after a chunk load may finish after callEvent returns.
        assertTrue(eventually { ICustomBlockLightManager.lightPositionMap[block]?.size == 6 })

        val player = server.join("Viewer")
        sync { PlayerChunkLoadEvent(block.chunk, player).callEvent() }
        // The light shows up one block above the lamp, at y 71. On failure the message prints all
        // collected output.
        assertTrue(received("[Viewer <-] block change 165 71 165 to LIGHT"), output.toString())
    }

    @Test
    fun `breaking a lit custom block sends the players the air back`() {
        val block = world.getBlockAt(180, 70, 180).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        val player = server.join("Breaker")
        sync { CustomBlockLights.place(block, lamp) }
        // 181 70 180 is the lamp's east face.
        assertTrue(received("[Breaker <-] block change 181 70 180 to LIGHT"))

        // Breaking must send AIR at the same position as the light and drop the lamp from the map.
        sync { BlockBreakEvent(block, player).callEvent() }

        assertTrue(received("[Breaker <-] block change 181 70 180 to AIR"))
        assertNull(ICustomBlockLightManager.lightPositionMap[block])
    }

    @Test
    fun `a piston moving a lit custom block moves its light`() {
        val from = world.getBlockAt(200, 70, 200).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        val to = world.getBlockAt(201, 70, 200)
        server.join("Mover")
        sync { CustomBlockLights.place(from, lamp) }

        sync {
            // The piston at x 199 pushes east. The event fires first, and then the test moves the
            // block data by hand.
            BlockPistonExtendEvent(world.getBlockAt(199, 70, 200), listOf(from), BlockFace.EAST).callEvent()
            to.blockData = from.blockData
            from.type = Material.AIR
        }

        // The east light now sits one block further east, at x 202. The old top light at 200 71
        // 200 is sent AIR, which is checked without waiting once the LIGHT line has arrived.
        assertTrue(received("[Mover <-] block change 202 70 200 to LIGHT"))
        assertTrue("[Mover <-] block change 200 71 200 to AIR" in output)
        assertFalse(ICustomBlockLightManager.blockIsLight(Vector(200.0, 71.0, 200.0), world))
        assertTrue(ICustomBlockLightManager.blockIsLight(Vector(201.0, 71.0, 200.0), world))
    }

    companion object {
        /**
         * Shared by all tests in the class. Each test joins a differently named player so its
         * lines can be told apart.
         */
        private val output = CopyOnWriteArrayList<String>()
        private val itemFile = File("plugins/Nexo/items/custom_blocks.yml")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            // Each output line from the server is appended to the shared list.
            server = HostServer("1.21.10") { output += it }
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
            itemFile.parentFile.mkdirs()
            itemFile.writeText(
                """
                lamp:
                  material: paper
                  Mechanics:
                    custom_block:
                      type: NOTEBLOCK
                      custom_variation: 5
                      model: test:lamp
                      light:
                        level: 12
                        toggleable: true
                        toggled_block:
                          model: test:lamp_off
                broken_lamp:
                  material: paper
                  Mechanics:
                    custom_block:
                      model: test:broken_lamp
                      light:
                        level: 3
                        toggled_block: no_such_block
                """.trimIndent()
            )
            // The file is written after the server has started, so this call is what loads lamp
            // and broken_lamp.
            NexoItems.loadItems()
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            itemFile.delete()
        }
    }
}
