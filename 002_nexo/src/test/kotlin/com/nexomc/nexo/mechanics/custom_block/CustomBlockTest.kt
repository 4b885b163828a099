package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLights
import com.nexomc.nexo.mechanics.custom_block.light.ICustomBlockLightManager
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.util.Vector
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class CustomBlockTest {
    private val world get() = Bukkit.getWorlds().first()
    private val lamp get() = CustomBlockFactory.instance()!!.getMechanic("lamp") as CustomBlockMechanic

    @Test
    fun `a custom block item is parsed into its note block state and light`() {
        assertEquals(12, lamp.light.level)
        assertEquals("minecraft:note_block[instrument=harp,note=5,powered=false]", NexoBlocks.blockData("lamp")!!.asString)
        val block = world.getBlockAt(10, 70, 10).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        assertEquals("lamp", NexoBlocks.customBlockMechanic(block)?.itemID)
        assertNull(NexoBlocks.customBlockMechanic(world.getBlockAt(10, 71, 10)))
    }

    @Test
    fun `placing records the light on the free faces and removing clears it`() {
        val block = world.getBlockAt(0, 80, 0).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        world.getBlockAt(0, 81, 0).type = Material.STONE

        CustomBlockLights.place(block, lamp)

        val lights = ICustomBlockLightManager.lightPositionMap[block]!!
        assertEquals(5, lights.size)
        assertTrue(lights.all { it.lightLevel == 12 } && lights.none { it.y == 81 })
        assertTrue(ICustomBlockLightManager.blockIsLight(Vector(1.0, 80.0, 0.0), world))

        CustomBlockLights.remove(block, lamp)

        assertNull(ICustomBlockLightManager.lightPositionMap[block])
        assertFalse(ICustomBlockLightManager.blockIsLight(Vector(1.0, 80.0, 0.0), world))
    }

    @Test
    fun `toggling off swaps to the toggled block keeping its light source, a toggled_block naming no block is dropped`() {
        val block = world.getBlockAt(20, 80, 20).apply { setBlockData(NexoBlocks.blockData("lamp")!!) }
        CustomBlockLights.place(block, lamp)

        assertFalse(CustomBlockLights.toggleLight(block))
        assertEquals(NexoBlocks.blockData("lamp_toggled"), block.blockData)
        assertEquals("lamp", CustomBlockLights.lightMechanic(block)?.itemID)
        assertNull(ICustomBlockLightManager.lightPositionMap[block])

        assertTrue(CustomBlockLights.toggleLight(block))
        assertEquals(NexoBlocks.blockData("lamp"), block.blockData)
        assertEquals(6, ICustomBlockLightManager.lightPositionMap[block]!!.size)

        assertNull((CustomBlockRegistry.getMechanic("broken_lamp"))!!.toggledBlock)
    }

    companion object {
        private val itemFile = File("plugins/Nexo/items/custom_blocks.yml")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            server = HostServer("1.21.10") {}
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
