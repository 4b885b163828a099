package com.nexomc.nexo

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.commands.NexoCommand
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.FontManager
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.pack.PackGenerator
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.util.jar.JarFile

class NexoPlugin : JavaPlugin() {
    lateinit var fontManager: FontManager
        private set
    private var packGenerator: PackGenerator? = null

    fun packGenerator(): PackGenerator = packGenerator!!
    fun packGeneratorOrNull(): PackGenerator? = packGenerator

    override fun onLoad() {
        nexo = this
    }

    override fun onEnable() {
        Settings.load(this)
        Message.load(this)
        fontManager = FontManager(File(dataFolder, "glyphs"))
        MechanicsManager.load()
        NexoItems.loadItems()
        packGenerator = PackGenerator().apply { generatePack() }
        NexoCommand.registerCommand()
    }

    override fun onDisable() {
        // A pack generation still running finishes before the plug-in goes, so no half-written pack.zip stays behind
        runCatching { packGenerator?.packGenFuture?.join() }
        MechanicsManager.unload()
    }

    companion object {
        private lateinit var nexo: NexoPlugin

        @JvmStatic
        fun instance() = nexo

        fun openJarFile(): JarFile? = runCatching { JarFile(nexo.file) }.getOrNull()
    }
}
