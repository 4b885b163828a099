package com.nexomc.nexo.utils

import com.nexomc.nexo.NexoPlugin
import java.io.File

object FileUtils {
    /** The server's folder: the one holding plugins/. */
    val serverFolder: File get() = NexoPlugin.instance().dataFolder.absoluteFile.parentFile.parentFile
}
