/*
 * Writes one custom item, ruby, and one recipe file per recipe type under plugins/Nexo, then
 * starts the plugin once for the class. The tests check which recipes RecipesManager keeps and
 * which reach the server's recipe list, then drive shaped matching, smithing preparation, anvil
 * preparation and anvil result pickup through fired events. Each event test joins its own player
 * and quits it at the end. The reload test rewrites shapeless.yml, reloads, and restores the file.
 */
package com.nexomc.nexo.recipes

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import io.papermc.paper.datacomponent.DataComponentTypes
import org.bukkit.Bukkit
import org.bukkit.Keyed
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.inventory.PrepareSmithingEvent
import org.bukkit.inventory.CookingRecipe
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostAnvilInventory
import paper.host.HostAnvilView
import paper.host.HostInventoryView
import paper.host.HostServer
import paper.host.HostSmithingInventory
import java.io.File

class RecipesTest {

    /**
     * Looks a recipe up in RecipesManager under the nexo namespace; the result is null when the
     * manager skipped or never loaded it.
     */
    private fun recipe(name: String) = RecipesManager.getRecipe(NamespacedKey("nexo", name))
    /**
     * Collects the key part, without namespace, of every recipe the server holds, for comparison
     * with the config names.
     */
    private fun serverKeys() = Bukkit.recipeIterator().asSequence().map { (it as Keyed).key.key }.toSet()

    @Test
    fun `each recipe file's recipes are kept and held by the server after start, anvil ones only by the manager`() {
        val expected = mapOf(
            "ruby_from_paper" to RecipeType.SHAPED, "paper_from_ruby" to RecipeType.SHAPELESS,
            "baked_ruby" to RecipeType.FURNACE, "blasted_ruby" to RecipeType.BLASTING, "smoked_ruby" to RecipeType.SMOKER,
            "campfire_ruby" to RecipeType.CAMPFIRE, "cut_ruby" to RecipeType.STONECUTTING, "ruby_upgrade" to RecipeType.SMITHING,
            "dyed_ruby" to RecipeType.TRANSMUTE, "crafted_ruby" to RecipeType.CRAFTER, "ruby_potion" to RecipeType.BREWING,
            "ruby_repair" to RecipeType.ANVIL,
        )
        expected.forEach { (name, type) -> assertEquals(type, recipe(name)?.recipeType, name) }
        // The server holds exactly the expected names minus ruby_repair, so anvil recipes stay
        // with the manager only, and stacked_ruby is absent there too.
        assertEquals(expected.keys - "ruby_repair", serverKeys())
        // An input amount can't be honoured by a furnace, so that recipe is skipped
        assertNull(recipe("stacked_ruby"))
        // A cooking recipe's experience keeps its fraction
        assertEquals(0.35f, Bukkit.recipeIterator().asSequence().filterIsInstance<CookingRecipe<*>>().single { it.key.key == "baked_ruby" }.experience)
    }

    @Test
    fun `a crafting grid holding a shaped recipe's ingredients, anywhere in the grid, gives its result`() {
        val recipe = recipe("ruby_from_paper")!!
        val paper = ItemStack(Material.PAPER)
        // The grid is read in rows of three: slots 1 and 2 hold P P and slots 4 and 5 hold P S.
        // That is the shape ["PP","PS"] shifted one column right, so it still matches.
        val grid = arrayOf(null, paper, paper, null, paper, ItemStack(Material.STONE), null, null, null)

        assertNotNull(RecipeMatcher.match(recipe, grid))
        val result = recipe.resultFor(grid)
        assertEquals("ruby", NexoItems.idFromItem(result))
        // The result is the ruby item with amount 2, as the shaped recipe's result gives.
        assertEquals(2, result.amount)

        // Putting paper in slot 5 turns the second row into P P, which no longer fits the shape.
        grid[5] = paper
        assertNull(RecipeMatcher.match(recipe, grid))
    }

    @Test
    fun `smithing results need the recipe's permission, and a base the server doesn't match gets the fallback result`() {
        val player = server.join("Smith")
        val ruby = NexoItems.itemFromId("ruby")!!.build()
        // Builds a smithing inventory (template paper, the given base, addition stone) and fires
        // PrepareSmithingEvent with the server's prepared result. It returns whatever result the
        // listeners leave.
        fun prepare(base: ItemStack, prepared: ItemStack?): ItemStack? {
            val inventory = HostSmithingInventory(ItemStack(Material.PAPER), base, ItemStack(Material.STONE))
            return PrepareSmithingEvent(HostInventoryView(player, inventory), prepared).also { Bukkit.getPluginManager().callEvent(it) }.result
        }

        // Without test.smith the result is cleared to null; as an op the player has the
        // permission, so the stone result passes through.
        assertNull(prepare(ruby, ItemStack(Material.STONE)))
        player.isOp = true
        assertEquals(Material.STONE, prepare(ruby, ItemStack(Material.STONE))?.type)

        // A worn ruby is no longer the exact item the server's recipe names, but is still a ruby
        val worn = ruby.clone().apply { setData(DataComponentTypes.DAMAGE, 3) }
        // A null prepared result stands for the server finding no match once the damage changed.
        // The fallback is still stone, keeps the base's damage 3 and still reads as a ruby.
        val result = prepare(worn, null)!!
        assertEquals(Material.STONE, result.type)
        assertEquals(3, result.getData(DataComponentTypes.DAMAGE))
        assertEquals("ruby", NexoItems.idFromItem(result))
        server.quit("Smith")
    }

    private fun wornRuby() = NexoItems.itemFromId("ruby")!!.build().apply { setData(DataComponentTypes.DAMAGE, 3) }
    /**
     * The anvil holds the worn ruby (damage 3) in the first slot and 3 diamonds in the second.
     */
    private fun anvil(player: Player) = HostAnvilView(player, HostAnvilInventory(wornRuby(), ItemStack(Material.DIAMOND, 3)))
    /**
     * The event is fired inside callSync and its result returned, so the listener has run before
     * the result is read.
     */
    private fun prepare(view: HostAnvilView) =
        server.scheduler.callSync { PrepareAnvilEvent(view, null).also { it.callEvent() }.result }

    @Test
    fun `an anvil shows a matching recipe's repaired input and its cost only to players with the recipe's permission`() {
        val player = server.join("Anvil")
        assertNull(prepare(anvil(player)))
        player.isOp = true
        val view = anvil(player)
        // repair: 2 takes the damage from 3 to 1, and cost: 3 becomes the view's repair cost.
        assertEquals(1, prepare(view)?.getData(DataComponentTypes.DAMAGE))
        assertEquals(3, view.repairCost)
        server.quit("Anvil")
    }

    @Test
    fun `taking an anvil recipe's result costs its levels, uses up the input and the material's amount and delivers it`() {
        val player = server.join("Mender").apply { isOp = true; level = 5 }
        val view = anvil(player)
        // The prepared result is placed in result slot 2 before the click, as the server would
        // display it.
        view.topInventory.setItem(2, prepare(view))
        server.scheduler.callSync {
            InventoryClickEvent(view, InventoryType.SlotType.RESULT, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL).callEvent()
        }

        // After pickup the cursor holds the repaired ruby (damage 1). The level drops from 5 by
        // the cost 3 to 2, the first slot is emptied, and the diamonds drop from 3 by the material
        // amount 2 to 1.
        assertEquals("ruby", NexoItems.idFromItem(view.cursor))
        assertEquals(1, view.cursor.getData(DataComponentTypes.DAMAGE))
        assertEquals(2, player.level)
        assertNull(view.topInventory.firstItem)
        assertEquals(1, view.topInventory.secondItem.amount)
        server.quit("Mender")
    }

    @Test
    fun `loading the items again reads the recipe files again`() {
        val shapeless = File(recipeFolder, "shapeless.yml")
        val before = shapeless.readText()
        // shapeless.yml now holds only ruby_to_stone. The server keys are captured after this
        // reload, and the file is restored and reloaded before any assertion, so a failed check
        // doesn't leave the file changed.
        shapeless.writeText("ruby_to_stone:\n  result: {material: stone}\n  ingredients:\n    a: {nexo_item: ruby}\n")
        NexoItems.loadItems()
        val keys = serverKeys()
        shapeless.writeText(before)
        NexoItems.loadItems()

        assertEquals(true, "ruby_to_stone" in keys)
        assertEquals(false, "paper_from_ruby" in keys)
        // After the restore, the manager holds paper_from_ruby again.
        assertNotNull(recipe("paper_from_ruby"))
    }

    companion object {
        private val itemFile = File("plugins/Nexo/items/recipe_items.yml")
        private val recipeFolder = File("plugins/Nexo/recipes")
        private lateinit var server: HostServer

        /**
         * Maps a file name to its YAML, written as <name>.yml after trimIndent. stacked_ruby's
         * input amount 2 is the case the first test expects to be skipped, and ruby_repair's
         * repair, cost and material amount feed the anvil numbers.
         */
        private val recipeFiles = mapOf(
            "shaped" to """
                ruby_from_paper:
                  result: {nexo_item: ruby, amount: 2}
                  shape: ["PP", "PS"]
                  ingredients:
                    P: {material: paper}
                    S: {material: stone}
            """,
            "shapeless" to "paper_from_ruby:\n  result: {material: paper, amount: 3}\n  ingredients:\n    a: {nexo_item: ruby}",
            "furnace" to """
                baked_ruby: {result: {material: stone}, input: {nexo_item: ruby}, experience: 0.35, cookingTime: 100}
                stacked_ruby: {result: {material: stone}, input: {nexo_item: ruby, amount: 2}}
            """,
            "blasting" to "blasted_ruby: {result: {material: stone}, input: {nexo_item: ruby}}",
            "smoking" to "smoked_ruby: {result: {material: stone}, input: {nexo_item: ruby}}",
            "campfire" to "campfire_ruby: {result: {material: stone}, input: {nexo_item: ruby}}",
            "stonecutting" to "cut_ruby: {result: {material: paper}, input: {nexo_item: ruby}}",
            "smithing" to """
                ruby_upgrade:
                  result: {material: stone}
                  permission: test.smith
                  template: {material: paper}
                  base: {nexo_item: ruby}
                  addition: {material: stone}
            """,
            "transmute" to "dyed_ruby: {result: {material: diamond}, input: {nexo_item: ruby}, material: {material: paper}, preserve: [damage]}",
            "crafter" to "crafted_ruby: {result: {nexo_item: ruby}, shape: [S], ingredients: {S: {material: stone}}}",
            "brewing" to "ruby_potion: {result: {nexo_item: ruby}, input: {material: paper}, ingredient: {nexo_item: ruby}}",
            "anvil" to "ruby_repair: {input: {nexo_item: ruby}, material: {material: diamond, amount: 2}, repair: 2, cost: 3, permission: test.anvil}",
        )

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFile.parentFile.mkdirs()
            // The item file is written before the recipe files and the server start, so recipes
            // can refer to nexo_item: ruby.
            itemFile.writeText("ruby:\n  material: diamond\n  itemname: Ruby\n")
            recipeFolder.mkdirs()
            recipeFiles.forEach { (type, text) -> File(recipeFolder, "$type.yml").writeText(text.trimIndent()) }
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            // The server stops before its files are removed; the recipes folder is removed whole.
            server.stop()
            itemFile.delete()
            recipeFolder.deleteRecursively()
        }
    }
}
