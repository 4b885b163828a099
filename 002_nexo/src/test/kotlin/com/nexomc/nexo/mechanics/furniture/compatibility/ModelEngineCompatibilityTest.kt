/*
 * Tests that a ModelEngine interaction on a furniture display reaches Nexo as exactly one
 * furniture interact event. The server loads a stub ModelEngine plugin next to Nexo, and the items
 * file defines a stool furniture with an empty section. A single callSync block registers a
 * counting listener, spawns a display tagged as stool, wraps it in a BaseEntity and fires
 * ModelEngine's interact event. The count is then checked on the test thread.
 */
package com.nexomc.nexo.mechanics.furniture.compatibility

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.events.furniture.NexoFurnitureInteractEvent
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.ticxo.modelengine.api.entity.BaseEntity
import com.ticxo.modelengine.api.entity.data.IEntityData
import com.ticxo.modelengine.api.events.BaseEntityInteractEvent
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.persistence.PersistentDataType
import org.bukkit.util.Vector
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class ModelEngineCompatibilityTest {

    @Test
    fun `one ModelEngine click on a furniture fires one furniture interact event`() {
        val player = server.join("Clicker")
        // Atomic because the listener increments it on the server thread while the test thread
        // reads it.
        val interactions = AtomicInteger()
        (Bukkit.getScheduler() as HostScheduler).callSync {
            Bukkit.getPluginManager().registerEvents(object : Listener {
                @EventHandler fun on(event: NexoFurnitureInteractEvent) { interactions.incrementAndGet() }
            }, NexoPlugin.instance())
            val world = Bukkit.getWorlds()[0]
            val display = world.spawn(Location(world, 0.5, 64.0, 0.5), ItemDisplay::class.java) {
                it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, "stool")
            }
            // Overrides only getData, returning null, and getOriginal, returning the spawned
            // display.
            val base = object : BaseEntity<ItemDisplay> {
                override fun getData(): IEntityData? = null
                override fun getOriginal() = display
            }
            // An INTERACT with the main hand, hitting the point (0.5, 0.5, 0.5).
            BaseEntityInteractEvent(player, base, BaseEntityInteractEvent.Action.INTERACT, EquipmentSlot.HAND, Vector(0.5, 0.5, 0.5)).callEvent()
        }

        // Exactly one: zero would mean the click was lost, and two would mean it was handled
        // twice.
        assertEquals(1, interactions.get())
    }

    companion object {
        private val itemFolder = File("plugins/Nexo/items")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFolder.mkdirs()
            // An empty furniture section is enough to make stool a furniture item.
            File(itemFolder, "modelengine_furniture.yml").writeText("stool:\n  material: paper\n  Mechanics:\n    furniture: {}\n")
            server = HostServer("1.21.10") {}
            // The ModelEngine stub directory is passed before the Nexo plugin location.
            server.start(File("../stubs/libs/src/plugins/ModelEngine"),
                File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            itemFolder.deleteRecursively()
        }
    }
}
