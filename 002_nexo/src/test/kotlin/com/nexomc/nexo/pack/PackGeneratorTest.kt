/*
 * Writes a small user pack (textures and a model with display transforms), a glyph config and an
 * item config into plugins/Nexo, starts the plugin once, and waits up to 30 seconds for pack
 * generation to finish. Three tests read the generated pack.zip back with NexoPackReader and check
 * where the model, textures, glyph fonts, equipment and furniture preview ended up, including the
 * atlas sources of each overlay. The last test builds a ResourcePack in memory and runs
 * AtlasGenerator on it directly, without the generated zip.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.pack.atlas.AtlasGenerator
import com.nexomc.nexo.pack.creative.NexoPackReader
import net.kyori.adventure.key.Key
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import team.unnamed.creative.ResourcePack
import team.unnamed.creative.atlas.Atlas
import team.unnamed.creative.atlas.SingleAtlasSource
import team.unnamed.creative.base.Vector3Float
import team.unnamed.creative.base.Writable
import team.unnamed.creative.blockstate.BlockState
import team.unnamed.creative.blockstate.MultiVariant
import team.unnamed.creative.blockstate.Variant
import team.unnamed.creative.equipment.EquipmentLayer
import team.unnamed.creative.equipment.EquipmentLayerType
import team.unnamed.creative.font.BitMapFontProvider
import team.unnamed.creative.item.Item
import team.unnamed.creative.item.ItemModel
import team.unnamed.creative.item.ReferenceItemModel
import team.unnamed.creative.model.ItemTransform
import team.unnamed.creative.model.Model
import team.unnamed.creative.model.ModelTexture
import team.unnamed.creative.model.ModelTextures
import team.unnamed.creative.texture.Texture
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class PackGeneratorTest {

    /**
     * Returns the resource keys of every single-file source in one atlas of one overlay. A missing
     * overlay or atlas gives an empty list, so an `in` check fails instead of throwing.
     */
    private fun ResourcePack.singles(overlay: NexoOverlay, atlas: Key) =
        overlay(overlay.id)?.atlas(atlas)?.sources().orEmpty().filterIsInstance<SingleAtlasSource>().map { it.resource() }

    @Test
    fun `start writes pack zip holding the user's texture, model and glyph in atlases, models and font`() {
        val pack = NexoPackReader.readFile(File(dataFolder, "pack/pack.zip"))

        // The item's model, its texture (merged or not) in the pack, stitched into the modern items atlas and the premodern blocks atlas
        val model = pack.model(Key.key("nexo", "item/wand"))!!
        // The texture key is read from the model's layer0 rather than assumed. The PNG's key is
        // that key's value plus ".png", for example nexo:item/wand becomes nexo:item/wand.png.
        val texture = model.textures().layers()[0].key()!!
        assertNotNull(pack.texture(Key.key(texture.namespace(), texture.value() + ".png")))
        // The same texture must appear in the items atlas of the V1_21_11 overlay and in the
        // blocks atlas of the V1_21_1 overlay.
        assertTrue(texture in pack.singles(NexoOverlay.V1_21_11, Atlas.ITEMS))
        assertTrue(texture in pack.singles(NexoOverlay.V1_21_1, Atlas.BLOCKS))
        assertEquals(Key.key("nexo", "item/wand"), (pack.item(Key.key("nexo", "wand"))!!.model() as ReferenceItemModel).model())
        // Clients only apply an overlay whose directory is listed in the pack's overlays metadata,
        // so the test checks that V1_21_11's directory is listed.
        assertTrue(pack.overlaysMeta()!!.entries().any { it.directory() == NexoOverlay.V1_21_11.id })
        // The model's display transforms reach the built pack
        assertEquals(ItemTransform.transform(Vector3Float(0f, 180f, 0f), Vector3Float.ZERO, Vector3Float(1.5f, 1.5f, 1.5f)), model.display()[ItemTransform.Type.HEAD])

        // smile has no animation, so it lands in the nexo:default font as exactly one bitmap
        // provider, with the characters of the glyph's unicodes.
        val smile = pack.font(Key.key("nexo", "default"))!!.providers().filterIsInstance<BitMapFontProvider>().single()
        assertEquals(Key.key("nexo", "glyph/smile.png"), smile.file())
        assertEquals(NexoPlugin.instance().fontManager.glyphs().single { it.id == "smile" }.unicodes, smile.characters())
        // Two shader glyphs without a font each get their own, as both draw their frames on the same characters
        val shaderFiles = listOf("fire", "water").map { id -> pack.font(NexoPlugin.instance().fontManager.glyphs().single { it.id == id }.font)!!.providers().filterIsInstance<BitMapFontProvider>().single().file() }
        assertEquals(listOf(Key.key("nexo", "glyph/fire.png"), Key.key("nexo", "glyph/water.png")), shaderFiles)
    }

    @Test
    fun `an item's custom armor gets an equipment model whose layer texture is moved to the equipment folder`() {
        val pack = NexoPackReader.readFile(File(dataFolder, "pack/pack.zip"))

        // The item's equippable asset_id nexo:ruby names the equipment model, whose HUMANOID layer
        // is nexo:ruby. The layer1 texture moves from armor/ruby.png to
        // entity/equipment/humanoid/ruby.png, and nothing is left at the old path.
        val equipment = pack.equipment(Key.key("nexo", "ruby"))!!
        assertEquals(listOf(EquipmentLayer.layer(Key.key("nexo", "ruby"))), equipment.layers()[EquipmentLayerType.HUMANOID])
        assertNotNull(pack.texture(Key.key("nexo", "entity/equipment/humanoid/ruby.png")))
        assertEquals(null, pack.texture(Key.key("nexo", "armor/ruby.png")))
    }

    @Test
    fun `a furniture with a preview opacity gets a faded preview model and its mechanic points at it`() {
        val pack = NexoPackReader.readFile(File(dataFolder, "pack/pack.zip"))

        // Opacity 0.5 gives the suffix preview50, so the stool gets the preview item
        // nexo:stool_nexo_preview50. That item references a copy of the wand model with the same
        // suffix, and the furniture mechanic stores the preview key as its previewItemModel.
        val preview = Key.key("nexo", "stool_nexo_preview50")
        assertEquals(Key.key("nexo", "item/wand_nexo_preview50"), (pack.item(preview)!!.model() as ReferenceItemModel).model())
        assertNotNull(pack.model(Key.key("nexo", "item/wand_nexo_preview50")))
        assertEquals(preview, FurnitureFactory.instance()!!.getMechanic("stool")!!.previewItemModel)
    }

    @Test
    fun `a texture used by a block and an item is cloned for the items atlas and the item model is cloned onto it`() {
        val pack = ResourcePack.resourcePack()
        // NexoOverlay.reset runs on the empty pack first, before the generator's output is read
        // from the V1_21_11 overlay below.
        NexoOverlay.reset(pack)
        // One 16x16 blank texture is used by a cube_all model. The note_block blockstate and the
        // nexo:ore item both reference that model, so the texture is used by a block and by an
        // item at once.
        pack.texture(Texture.texture(Key.key("nexo", "block/ore.png"), Writable.bytes(png())))
        pack.model(Model.model().key(Key.key("nexo", "block/ore")).parent(Key.key("block/cube_all"))
            .textures(ModelTextures.builder().addVariable("all", ModelTexture.ofKey(Key.key("nexo", "block/ore"))).build()).build())
        pack.blockState(BlockState.of(Key.key("note_block"), mapOf("" to MultiVariant.of(listOf(Variant.builder().model(Key.key("nexo", "block/ore")).build()))), listOf()))
        pack.item(Item.item(Key.key("nexo", "ore"), ItemModel.reference(Key.key("nexo", "block/ore"))))

        AtlasGenerator(pack).generateAtlasFile()

        val modern = pack.overlay(NexoOverlay.V1_21_11.id)!!
        // The clone key is built from atlas/item/ plus the original's namespace and path, so
        // nexo:block/ore becomes nexo:atlas/item/nexo/block/ore.
        val clone = Key.key("nexo", "atlas/item/nexo/block/ore")
        assertTrue(clone in pack.singles(NexoOverlay.V1_21_11, Atlas.ITEMS))
        // In the modern overlay the item now references block/ore_item, a copy of the model whose
        // "all" texture is the clone.
        assertEquals(Key.key("nexo", "block/ore_item"), (modern.item(Key.key("nexo", "ore"))!!.model() as ReferenceItemModel).model())
        assertEquals(clone, pack.model(Key.key("nexo", "block/ore_item"))!!.textures().variables()["all"]!!.key())
        // The block keeps its texture, which the vanilla "block" directory source already stitches into the blocks atlas
        assertEquals(Key.key("nexo", "block/ore"), pack.model(Key.key("nexo", "block/ore"))!!.textures().variables()["all"]!!.key())
    }

    companion object {
        private val dataFolder = File("plugins/Nexo")
        private lateinit var server: HostServer

        /**
         * Encodes a blank 16x16 ARGB image as PNG bytes; it serves as the content of every texture
         * written here.
         */
        private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()

        /**
         * Writes bytes under the data folder, creating missing parent folders and overwriting any
         * existing file.
         */
        private fun write(path: String, bytes: ByteArray) = File(dataFolder, path).apply { parentFile.mkdirs() }.writeBytes(bytes)

        @BeforeAll
        @JvmStatic
        fun start() {
            // Every input file is written before server.start, because the pack is generated while
            // the plugin starts.
            write("pack/assets/nexo/textures/item/wand.png", png())
            write("pack/assets/nexo/models/item/wand.json", """{"parent":"item/generated","textures":{"layer0":"nexo:item/wand"},"display":{"head":{"rotation":[0,180,0],"scale":[1.5,1.5,1.5]}}}""".toByteArray())
            write("pack/assets/nexo/textures/glyph/smile.png", png())
            write("pack/assets/nexo/textures/armor/ruby.png", png())
            write("pack/assets/nexo/textures/glyph/fire.png", png())
            write("pack/assets/nexo/textures/glyph/water.png", png())
            // smile is a plain glyph, while fire and water are shader animations with 3 frames
            // each and no font of their own.
            write("glyphs/pack_test.yml", "smile:\n  texture: nexo:glyph/smile\nfire:\n  texture: nexo:glyph/fire\n  animation: { type: shader, frames: 3 }\nwater:\n  texture: nexo:glyph/water\n  animation: { type: shader, frames: 3 }\n".toByteArray())
            // wand links its model and the item_model nexo:wand. ruby_chestplate pairs an
            // equippable asset_id with a CustomArmor layer1 texture. stool reuses the wand model
            // with a furniture preview opacity of 0.5.
            write("items/pack_test.yml", """
                wand:
                  material: paper
                  Pack: { model: "nexo:item/wand" }
                  Components: { item_model: "nexo:wand" }
                ruby_chestplate:
                  Components: { equippable: { slot: CHEST, asset_id: "nexo:ruby" } }
                  CustomArmor: { id: ruby, layer1: "nexo:armor/ruby" }
                stool:
                  Pack: { model: "nexo:item/wand" }
                  Components: { item_model: "nexo:stool" }
                  Mechanics: { furniture: { preview_placement: { opacity: 0.5 } } }
            """.trimIndent().toByteArray())
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
            // get throws if generation hasn't finished within 30 seconds or failed, so every test
            // in the class fails instead of reading a partial zip.
            NexoPlugin.instance().packGenerator().packGenFuture!!.get(30, TimeUnit.SECONDS)
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Only the files this class wrote are removed; the plugins/Nexo folder itself is kept.
            listOf("pack", "glyphs/pack_test.yml", "items/pack_test.yml").forEach { File(dataFolder, it).deleteRecursively() }
        }
    }
}
