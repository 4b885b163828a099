/*
 * Tests how item Mechanics sections reach a mechanic factory registered by id, and how unloading
 * and reloading rebuild the factories. A test factory for "glow" is registered before the server
 * starts, so items loaded at startup are parsed into it. The items file covers a mechanic set
 * directly, one inherited from a template, an unknown mechanic id and an item with no mechanics.
 * The second test drives unload, load and loadItems in order and checks the state after each step.
 */
package com.nexomc.nexo.mechanics

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.utils.SchedulerUtils
import org.bukkit.configuration.ConfigurationSection
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class MechanicsManagerTest {

    /**
     * The level is read when the mechanic is constructed. getInt gives 0 if the key is missing.
     */
    class GlowMechanic(factory: MechanicFactory, section: ConfigurationSection) : Mechanic(factory, section) {
        val level = section.getInt("level")
    }

    class GlowFactory : MechanicFactory("glow") {
        /**
         * The mechanic is built and then recorded with addToImplemented. The item id sets checked
         * below come from that record.
         */
        override fun parse(section: ConfigurationSection) = GlowMechanic(this, section).also(::addToImplemented)
    }

    /**
     * Looked up again on each access, so after an unload and load it returns the newly created
     * factory, not a stale one.
     */
    private val factory get() = MechanicsManager.FACTORIES_BY_MECHANIC_ID["glow"]!!

    @Test
    fun `an item's Mechanics section reaches the factory registered by its id, its template's too`() {
        // glowing also has a glow section, but as lantern's template it is expected to be absent
        // from the set.
        assertEquals(setOf("lamp", "lantern"), factory.items())
        // lamp's "unknown" mechanic id must not stop its glow section from being parsed.
        assertEquals(3, (factory.getMechanic("lamp") as GlowMechanic).level)
        // Looked up from a built item stack, not from an id. Level 5 comes from the glowing
        // template.
        assertEquals(5, (factory.getMechanic(NexoItems.itemFromId("lantern")!!.build()) as GlowMechanic).level)
        assertNull(factory.getMechanic("stone"))
    }

    @Test
    fun `unloading cancels the mechanics' tasks, a new load parses the items into new factories`() {
        // A repeating task with an empty body, registered so that unload() has a task to cancel.
        val task = SchedulerUtils.runTimer(100, 100) {}
        MechanicsManager.registerTask("glow", task)
        val before = factory

        MechanicsManager.unload()
        assertTrue(task.isCancelled)
        MechanicsManager.load()
        // load() creates the factories with no items yet. Only the loadItems call that follows
        // fills them.
        assertTrue(factory.items().isEmpty())
        NexoItems.loadItems()
        // Identity comparison: a reload must build a new factory object, not reuse the old one.
        assertFalse(before === factory)
        assertEquals(setOf("lamp", "lantern"), factory.items())
    }

    companion object {
        private val itemFolder = File("plugins/Nexo/items")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFolder.mkdirs()
            File(itemFolder, "glow_items.yml").writeText(
                """
                glowing:
                  material: paper
                  Mechanics: { glow: { level: 5 } }
                lamp:
                  material: paper
                  Mechanics: { glow: { level: 3 }, unknown: { a: 1 } }
                lantern:
                  template: glowing
                stone:
                  material: stone
                """.trimIndent()
            )
            // Registered before the server starts so that the startup item load finds the glow
            // factory.
            MechanicsManager.registerMechanicFactory("glow", ::GlowFactory)
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            itemFolder.deleteRecursively()
        }
    }
}
