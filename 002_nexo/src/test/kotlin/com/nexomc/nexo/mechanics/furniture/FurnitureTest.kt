/*
 * Tests furniture: mechanic lookup, explosions, state cycling, light offsets, particles, placement
 * preview and culling. The place helper spawns an ItemDisplay on the server thread and tags it
 * with a furniture id, which is all the lookups need to find the mechanic. The companion writes an
 * items file and a settings file that turns culling on, then starts a server whose output lines
 * are collected into a shared list. Tests that depend on scheduled work poll that list, or poll
 * player visibility, until a deadline passes.
 */
package com.nexomc.nexo.mechanics.furniture

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.furniture.preview.FurniturePreviewManager
import com.nexomc.nexo.mechanics.furniture.states.FurnitureStates
import com.nexomc.nexo.utils.FurnitureHelpers
import io.papermc.paper.datacomponent.DataComponentTypes
import net.kyori.adventure.key.Key
import org.bukkit.Bukkit
import org.bukkit.ExplosionResult
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Item
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostEntity
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class FurnitureTest {

    private val world get() = Bukkit.getWorlds()[0]

    /**
     * Runs the action on the server through HostScheduler.callSync and returns its result.
     */
    private fun <T> sync(action: () -> T): T = (Bukkit.getScheduler() as HostScheduler).callSync(action)

    /**
     * Centres the display on the block in x and z. Spawning with a consumer sets the tag before
     * the entity joins the world.
     */
    private fun place(x: Int, y: Int, z: Int, id: String = "chair"): ItemDisplay = sync {
        world.spawn(Location(world, x + 0.5, y.toDouble(), z + 0.5), ItemDisplay::class.java) {
            it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, id)
        }
    }

    @Test
    fun `a furniture item's mechanic is held by the factory and found from its placed display`() {
        val factory = FurnitureFactory.instance()!!
        val mechanic = factory.getMechanic("chair")!!

        assertTrue("chair" in factory.items())
        assertEquals(mechanic, factory.getMechanic(NexoItems.itemFromId("chair")!!.build()))
        // The mechanic is found from the display's persistent data tag alone.
        assertEquals(mechanic, NexoFurniture.furnitureMechanic(place(10, 64, 10)))
        // ruby_block is not defined in this class's items file, so the lookup gives null.
        assertNull(factory.getMechanic("ruby_block"))
    }

    @Test
    fun `an explosion beside a furniture drops its item and removes it`() {
        val display = place(20, 64, 20)
        val exploding = world.getBlockAt(21, 64, 20)

        // The explosion is in the block east of the chair, with yield 1 and DESTROY as the result.
        // The chair has blast_resistance 1.
        sync { BlockExplodeEvent(exploding, mutableListOf(exploding), 1f, ExplosionResult.DESTROY).callEvent() }

        assertTrue(display.isDead)
        // Exactly one dropped item is expected in the world, and it must be the chair.
        assertEquals(listOf("chair"), world.getEntitiesByClass(Item::class.java).map { NexoItems.idFromItem(it.itemStack) })
    }

    @Test
    fun `cycling states walks them in order, skips one whose condition fails, and the shown item follows`() {
        val display = place(30, 64, 30)
        val mechanic = NexoFurniture.furnitureMechanic(display)!!
        val player = server.join("Cycler")

        // The first cycle from no state gives red, the first entry.
        FurnitureStates.cycleState(player, display, mechanic)
        assertEquals("red", display.persistentDataContainer.get(FurnitureStates.STATE_KEY, PersistentDataType.STRING))
        FurnitureStates.cycleState(player, display, mechanic)

        assertEquals("blue", display.persistentDataContainer.get(FurnitureStates.STATE_KEY, PersistentDataType.STRING))
        // The built item follows the current state's ITEM_MODEL value.
        assertEquals(Key.key("test", "chair_blue"), FurnitureHelpers.furnitureItem(display, mechanic).getData(DataComponentTypes.ITEM_MODEL))
        // green's condition requires sneaking and Cycler is not sneaking, so green is skipped and
        // the state wraps to the empty string.
        FurnitureStates.cycleState(player, display, mechanic)
        assertEquals("", display.persistentDataContainer.get(FurnitureStates.STATE_KEY, PersistentDataType.STRING))
    }

    @Test
    fun `light blocks stand at their offsets turned with the furniture`() {
        val light = FurnitureFactory.instance()!!.getMechanic("chair")!!.light
        val center = Location(world, 0.5, 64.0, 0.5)

        assertTrue(light.isNotEmpty())
        // The offset "1,1,0" at yaw 0 lands at x + 1 and y + 1: from (0.5, 64, 0.5) that is (1.5,
        // 65, 0.5).
        assertEquals(listOf(Location(world, 1.5, 65.0, 0.5)), light.lightBlockLocations(center, 0f))
        // At yaw 90 the same offset turns onto z, giving (0.5, 65, 1.5).
        assertEquals(listOf(Location(world, 0.5, 65.0, 1.5)), light.lightBlockLocations(center, 90f))
    }

    @Test
    fun `a furniture with particles emits them to the players around`() {
        (server.join("Watcher") as HostEntity).setLocation(Location(world, 40.5, 64.0, 42.5))
        // The Watcher stands two blocks south of the chair, which emits flame with interval 1.
        place(40, 64, 40)

        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms for up to 5 seconds for the first flame line.
        while (output.none { it.contains("[Watcher <-] particle FLAME") } && System.currentTimeMillis() < deadline) Thread.sleep(50)

        // The particle must be sent once, at the display's own position.
        assertTrue(output.any { it.contains("[Watcher <-] particle FLAME x1 at 40.5, 64.0, 40.5") })
    }

    @Test
    fun `sneaking with a furniture in hand starts its placement preview, sneaking again stops it`() {
        val player = server.join("Placer")
        sync {
            // Stone at 0 63 0 and the chair in slot 0 are set up on the server thread before the
            // first sneak.
            world.getBlockAt(0, 63, 0).type = Material.STONE
            player.inventory.setItem(0, NexoItems.itemFromId("chair")!!.build())
        }
        val sneak = { sync { PlayerToggleSneakEvent(player, true).callEvent() } }

        sneak()
        // One sneak with the chair in hand must register a preview for the player.
        assertNotNull(FurniturePreviewManager.get(player))
        Thread.sleep(200)
        sneak()

        assertNull(FurniturePreviewManager.get(player))
    }

    @Test
    fun `with culling on, a furniture behind a wall is hidden from a player and shown again when the wall goes`() {
        val player = server.join("Looker")
        (player as HostEntity).setLocation(Location(world, 60.5, 64.0, 55.5))
        val display = place(60, 64, 60, "table")
        // A 7 by 7 wall at z 58 spans x 57 to 63 and y 62 to 68. It stands between the player at z
        // 55.5 and the table at z 60.5.
        val wall = (57..63).flatMap { x -> (62..68).map { y -> world.getBlockAt(x, y, 58) } }
        // Polls canSee every 50 ms for up to 5 seconds, then asserts, because culling updates
        // after the wall changes.
        val waitFor = { seen: Boolean ->
            val deadline = System.currentTimeMillis() + 5000
            while (player.canSee(display) != seen && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals(seen, player.canSee(display))
        }

        sync { wall.forEach { it.type = Material.STONE } }
        waitFor(false)
        sync { wall.forEach { it.type = Material.AIR } }
        waitFor(true)
    }

    companion object {
        private val settingsFile = File("plugins/Nexo/settings.yml")
        private val itemFolder = File("plugins/Nexo/items")
        private val output = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFolder.mkdirs()
            File(itemFolder, "furniture.yml").writeText(
                """
                chair:
                  material: paper
                  Mechanics:
                    furniture:
                      blast_resistance: 1
                      preview_placement: true
                      lights:
                        lights: ["1,1,0 12"]
                      particles:
                        - particle: flame
                          interval: 1
                      states:
                        red: { type: ITEM_MODEL, value: "test:chair_red" }
                        blue: { type: ITEM_MODEL, value: "test:chair_blue" }
                        green: { type: ITEM_MODEL, value: "test:chair_green", conditions: "#player.isSneaking()" }
                table:
                  material: paper
                  Mechanics:
                    furniture:
                      properties: { display_width: 1, display_height: 1 }
                """.trimIndent()
            )
            // Turns culling on with force set, which the visibility test relies on.
            settingsFile.writeText("Furniture:\n  culling:\n    enabled: true\n    force: true\n")
            // Each output line is appended to the shared list read by the particle test.
            server = HostServer("1.21.10") { output += it }
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            itemFolder.deleteRecursively()
            // The settings file is removed so that culling does not stay switched on for other
            // test classes.
            settingsFile.delete()
        }
    }
}
