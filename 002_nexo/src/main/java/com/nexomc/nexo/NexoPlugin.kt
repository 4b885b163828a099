package com.nexomc.nexo

import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.commands.NexoCommand
import com.nexomc.nexo.configs.Message
import com.nexomc.nexo.configs.Settings
import com.nexomc.nexo.glyphs.FontManager
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.util.jar.JarFile

class NexoPlugin : JavaPlugin() {
    lateinit var fontManager: FontManager
        private set

    override fun onLoad() {
        nexo = this
    }

    override fun onEnable() {
        Settings.load(this)
        Message.load(this)
        fontManager = FontManager(File(dataFolder, "glyphs"))
        NexoItems.loadItems()
        NexoCommand.registerCommand()
    }

    override fun onDisable() {
    }

    companion object {
        private lateinit var nexo: NexoPlugin

        @JvmStatic
        fun instance() = nexo

        fun openJarFile(): JarFile? = runCatching { JarFile(nexo.file) }.getOrNull()
    }
}
