/*
 * Starts, reloads and stops the plug-in, holding the parts other code reaches through instance().
 * onLoad stores the instance and adds WorldGuard flags; onEnable loads settings, messages, glyphs,
 * mechanics, items, the pack server, multipacks and the pack generator in that order, then starts
 * a build and upload and registers listeners and commands. reload repeats the loadable steps on
 * the parts already made, and onDisable waits for a running build before unloading mechanics and
 * stopping the pack server. The pack generator, multipack manager and pack server accessors throw
 * until onEnable assigns them.
 */
package com.nexomc.nexo

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.commands.NexoCommand
import com.nexomc.nexo.compatibilities.CompatibilitiesManager
import com.nexomc.nexo.compatibilities.CompatibilityListener
import com.nexomc.nexo.compatibilities.worldguard.NexoWorldguardFlags
import com.nexomc.nexo.converter.Converter
import com.nexomc.nexo.dialog.NexoDialogs
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.FontManager
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.furniture.FurnitureFactory
import com.nexomc.nexo.mechanics.custom_block.CustomBlockFactory
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLightListener
import com.nexomc.nexo.mechanics.light.InjectedLights
import com.nexomc.nexo.pack.PackGenerator
import com.nexomc.nexo.nms.NMSHandlers
import com.nexomc.nexo.pack.PackListener
import com.nexomc.nexo.pack.multipack.MultipackManager
import com.nexomc.nexo.pack.server.HermesServer
import com.nexomc.nexo.pack.server.NexoPackServer
import com.nexomc.nexo.pack.server.PackServerRegistry
import com.nexomc.nexo.proxy.ProxyHelpers
import com.nexomc.nexo.recipes.RecipesManager
import com.nexomc.nexo.api.events.resourcepack.NexoPackUploadEvent
import com.nexomc.nexo.utils.EventUtils.call
import com.nexomc.nexo.utils.logs.Logs
import com.nexomc.nexo.utils.NexoMetrics
import com.nexomc.nexo.utils.actions.ClickActionManager
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.util.jar.JarFile

class NexoPlugin : JavaPlugin() {
    lateinit var fontManager: FontManager
        private set
    private var packGenerator: PackGenerator? = null

    /**
     * Throws a null pointer error before onEnable; packGeneratorOrNull is for code that may run
     * earlier.
     */
    fun packGenerator(): PackGenerator = packGenerator!!
    fun packGeneratorOrNull(): PackGenerator? = packGenerator
    private var multipackManager: MultipackManager? = null
    fun multipackManager(): MultipackManager = multipackManager!!
    private var packServer: NexoPackServer? = null
    fun packServer(): NexoPackServer = packServer!!
    lateinit var clickActionManager: ClickActionManager
        private set
    private val converter = Converter()

    fun converter(): Converter = converter

    override fun onLoad() {
        // Set in onLoad, so instance() works from here on and throws before it.
        nexo = this
        if (server.pluginManager.getPlugin("WorldGuard") != null) NexoWorldguardFlags.registerFlags()
    }

    override fun onEnable() {
        // Loaded first, since later steps read settings, such as the pack server type below.
        Settings.load(this)
        Message.load(this)
        fontManager = FontManager(File(dataFolder, "glyphs"))
        MechanicsManager.registerMechanicFactory(CustomBlockFactory.MECHANIC_ID) {
            CustomBlockFactory().apply { registerListeners(CustomBlockLightListener(), CustomBlockLightListener.ChunkSendListener()) }
        }
        MechanicsManager.registerMechanicFactory("furniture", ::FurnitureFactory)
        // Runs after both factories are registered, so their mechanics can load.
        MechanicsManager.load()
        RecipesManager.registerListeners()
        NexoItems.loadItems()
        // HERMES is registered before create, so that name resolves; any unknown type falls back
        // to a new HermesServer with a warning.
        PackServerRegistry.register("HERMES") { HermesServer() }
        packServer = PackServerRegistry.create(Settings.PACK_SERVER_TYPE.toString()) ?: HermesServer().also {
            Logs.logWarn("Unknown pack server type ${Settings.PACK_SERVER_TYPE}, using HERMES")
        }
        multipackManager = MultipackManager().apply { reload() }
        // Assigned before generating: a generation done at once runs uploadPack at once, which reads packGenerator()
        packGenerator = PackGenerator()
        generateAndUpload()
        ProxyHelpers.registerChannels(this)
        server.pluginManager.registerEvents(PackListener(), this)
        server.pluginManager.registerEvents(NMSHandlers.PacketInjector, this)
        server.pluginManager.registerEvents(NMSHandlers.handler().packDispatchListener, this)
        NexoCommand.registerCommand()
        clickActionManager = ClickActionManager(this)
        NexoDialogs.loadDialogs()
        server.pluginManager.registerEvents(CompatibilityListener(), this)
        CompatibilitiesManager.enableCompatibilities()
        NexoMetrics.initializeMetrics()
    }

    override fun onDisable() {
        // A pack generation still running finishes before the plug-in goes, so no half-written pack.zip stays behind
        runCatching { packGenerator?.packGenFuture?.join() }
        MechanicsManager.unload()
        packServer?.stop()
        CompatibilitiesManager.disableCompatibilities()
    }

    /** Loads each part again in the order [onEnable] does; what is registered once (commands, lasting listeners) stays. */
    fun reload() {
        Settings.load(this)
        Message.load(this)
        // Reloads glyphs into the same manager, so references to fontManager stay valid.
        fontManager.load()
        // The furniture sent so far goes from the players while its old mechanics still know it; the listener sends it anew.
        FurnitureFactory.instance()?.packetManager()?.removeAllFurniturePackets()
        MechanicsManager.unload()
        MechanicsManager.load()
        NexoItems.loadItems()
        multipackManager().reload()
        generateAndUpload()
        NexoDialogs.loadDialogs()
        // Runs only on reload, last, after items and the pack are loaded again.
        InjectedLights.reload()
    }

    /** Builds the pack and uploads it once built; a build already running keeps the one upload chained to it. */
    private fun generateAndUpload() {
        val running = packGenerator().packGenFuture
        val future = packGenerator().generatePack()
        // generatePack gives back the running future when a build is under way; then no second
        // upload is chained. A reload during a build thus gets one upload, not two.
        if (future !== running) future.thenRun(::uploadPack)
    }

    /** Uploads the built packs; the pack server logs a refusal itself, a success fires [NexoPackUploadEvent]. */
    private fun uploadPack() {
        val server = packServer()
        server.uploadPack().thenRun {
            // A null hash fires no event.
            server.hash()?.let { NexoPackUploadEvent(it, server.packUrl()).call() }
        }
    }

    companion object {
        private lateinit var nexo: NexoPlugin

        @JvmStatic
        fun instance() = nexo

        /**
         * Null when the plug-in's file cannot be opened as a jar.
         */
        fun openJarFile(): JarFile? = runCatching { JarFile(nexo.file) }.getOrNull()
    }
}
