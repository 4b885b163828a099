/*
 * Boots one host server for the whole class with a WorldGuard stub plugin and the built plugin,
 * after writing an item file that defines a "stool" furniture. One test checks that the furniture
 * flags sit in WorldGuard's flag registry as the very same objects. The other makes a player a
 * member of a cuboid region and spawns furniture at chosen x positions to see how the region's
 * interact flag sets the event's useFurniture result, and what that result is once WorldGuard is
 * disabled.
 */
package com.nexomc.nexo.compatibilities

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoFurniture
import com.nexomc.nexo.api.events.furniture.NexoFurnitureInteractEvent
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags
import com.nexomc.nexo.mechanics.furniture.FurnitureMechanic
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldguard.WorldGuard
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion
import com.sk89q.worldguard.protection.flags.StateFlag
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.ItemDisplay
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostScheduler
import paper.host.HostServer
import java.io.File

class WorldGuardFlagsTest {

    /**
     * Hands the action to the host scheduler's callSync and returns its value; every spawn, event
     * and plugin disable in this class goes through it.
     */
    private fun <T> sync(action: () -> T): T = (Bukkit.getScheduler() as HostScheduler).callSync(action)

    /**
     * Each call spawns a new item display tagged with the stool id at block x, fires an empty-hand
     * interact event for it and returns useFurniture after every listener has run.
     */
    private fun interact(player: Player, x: Int): Event.Result = sync {
        val world = Bukkit.getWorlds()[0]
        val display = world.spawn(Location(world, x + 0.5, 64.0, 0.5), ItemDisplay::class.java) {
            it.persistentDataContainer.set(FurnitureMechanic.FURNITURE_KEY, PersistentDataType.STRING, "stool")
        }
        val event = NexoFurnitureInteractEvent(NexoFurniture.furnitureMechanic(display)!!, display, player, ItemStack.empty(), EquipmentSlot.HAND, null)
        event.callEvent()
        event.useFurniture
    }

    @Test
    fun `with WorldGuard on the server the seven furniture flags are registered with it on load`() {
        val flags = NexoWorldguardFlags.furnitureFlags()

        // assertSame requires the registry to hold these exact flag objects, not equal copies.
        assertEquals(7, flags.size)
        flags.forEach { assertSame(it, WorldGuard.getInstance().flagRegistry.get(it.name)) }
    }

    @Test
    fun `a region denying the furniture interact flag denies a member's furniture interaction, until WorldGuard goes`() {
        val player = server.join("Builder")
        val region = ProtectedCuboidRegion("shop", BlockVector3.at(0, 0, -5), BlockVector3.at(9, 100, 5))
        region.members.addPlayer(player.uniqueId)
        WorldGuard.getInstance().platform.regionContainer.get(BukkitAdapter.adapt(Bukkit.getWorlds()[0])).addRegion(region)

        // The region spans x 0 to 9: at x 1, with no flag set, the member is allowed; at x 2, with
        // the flag on DENY, denied; at x 20, outside it, left DEFAULT.
        assertEquals(Event.Result.ALLOW, interact(player, 1))
        region.setFlag(NexoWorldguardFlags.FURNITURE_INTERACT_FLAG!!, StateFlag.State.DENY)
        assertEquals(Event.Result.DENY, interact(player, 2))
        assertEquals(Event.Result.DEFAULT, interact(player, 20))

        // Once WorldGuard is disabled, even x 3 inside the denying region gives DEFAULT.
        sync { server.pluginManager.disablePlugin(Bukkit.getPluginManager().getPlugin("WorldGuard") as JavaPlugin) }
        assertEquals(Event.Result.DEFAULT, interact(player, 3))
    }

    companion object {
        private val itemFolder = File("plugins/Nexo/items")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFolder.mkdirs()
            // The item file must exist before start so the stool mechanic is loaded; the stub's
            // path is relative to the working directory.
            File(itemFolder, "worldguard_furniture.yml").writeText("stool:\n  material: paper\n  Mechanics:\n    furniture: {}\n")
            server = HostServer("1.21.10") {}
            server.start(File("../stubs/libs/src/plugins/WorldGuard"),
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
