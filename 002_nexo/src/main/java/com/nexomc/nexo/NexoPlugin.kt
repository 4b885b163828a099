package com.nexomc.nexo

import com.nexomc.nexo.commands.NexoCommand
import org.bukkit.plugin.java.JavaPlugin
import java.util.jar.JarFile

class NexoPlugin : JavaPlugin() {

    override fun onLoad() {
        nexo = this
    }

    override fun onEnable() {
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
